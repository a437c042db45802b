/*
 * Renders the Plus membership page as a composable. It takes the view model's state holders once
 * through remember and reads their values while composing, so view model updates redraw the page.
 * If there is no logged-in user it leaves early, before any data request. Otherwise it shows a
 * title bar with a purchase-record action and a lazy list of sections, and a LaunchedEffect keyed
 * on the activity's fresh key loads the page data.
 */
package com.sy277.jp.page.plus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sy277.app.AppBuildConfig
import com.sy277.app.R
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app.core.view.login.LoginFragment
import com.sy277.app.model.UserInfoModel
import com.sy277.jp.c6
import com.sy277.jp.component.DarkTitleBar
import com.sy277.jp.vm.PlusJPVM
import com.sy277.v31.click

@Composable
fun PlusScreen(jpvm: PlusJPVM = viewModel()) {
    // remember keeps these holder references for the life of the composition, so if the view model
    // later replaced a field with a new holder, this screen would not see it.
    val plusData = remember {
        jpvm.data
    }
    val freshKey = remember {
        JPPlusActivity.freshKey
    }

    val isGetPtb = remember {
        jpvm.isGetCoupon
    }

    val getPtbType = remember {
        jpvm.getCouponType
    }

    val plusDay = remember {
        jpvm.pd
    }

    val vipLevel = remember {
        jpvm.vipLevel
    }

    val et = remember {
        jpvm.et
    }

    val etVip = remember {
        jpvm.etVip
    }

    val neverPlus = remember {
        jpvm.neverPlus
    }

    // This is read without remember, so the login check runs again on every recomposition.
    val userInfo = UserInfoModel.getInstance().userInfo
    // Not logged in: open the login page and close this screen
    if (null == userInfo) {
        FragmentHolderActivity.startFragmentInActivity(JPPlusActivity.activity, LoginFragment.newObj())
        JPPlusActivity.activity?.finish()
        // Returning here also skips the LaunchedEffect below, so no Plus data is requested while
        // logged out.
        return
    }

    val isLeft = remember {
        mutableStateOf(true)
    }
    val select = remember {
        // The starting selection depends on the build flag: 0x5a (90) when NOT_ZDY_APP is true,
        // otherwise 30.
        mutableIntStateOf(if (AppBuildConfig.NOT_ZDY_APP) 0x5a else 30)
    }
    Column(modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        DarkTitleBar(title = stringResource(id = R.string._277_plus),
            onBack = {
                JPPlusActivity.activity?.finish()
            }
        ) {
            Text(stringResource(R.string.goumaijilu),
                modifier = Modifier
                    .click {
                        jpvm.plusRecord()
                    }
                    .padding(horizontal = 11.5.dp, vertical = 10.dp),
                color = c6,
                fontSize = 13.5.sp, )
        }
        LazyColumn(modifier = Modifier
            .fillMaxSize()
        ) {
            // The header is added only once plusData holds a value, so before the first load
            // finishes the list starts with the chooser.
            if (null != plusData.value) {
                item {
                    PlusHeaderItem(userInfo, vipLevel, et, etVip)
                }
            }

            item {
                PlusGetChoose(isLeft)
            }

            item {
                // this passes the item's LazyItemScope on to the content composable.
                PlusChooseContent(this, vipLevel.intValue, isLeft.value, isGetPtb.value, getPtbType.intValue, plusDay.value)
            }

            item {
                PlusTitle2()
            }

            item {
                PlusTitle1(plusData)
            }

            item {
                PlusChoose(select, neverPlus.value)
            }

            item {
                PlusTitle3()
            }

            item {
                PlusTobuy()
            }

            item {
                PlusNotice()
            }
        }
    }

    // The effect runs on first composition and again each time freshKey changes, reloading the
    // data and then the Plus day.
    LaunchedEffect(key1 = freshKey.intValue) {
        jpvm.plusData()
        jpvm.getPlusDay()
    }
}
