/*
 * Draws the 安全绑定 section of the account screen as one lazy list item: a title, then a white card
 * holding the phone binding and real-name rows, shown only when AppModel.isCN() is true, followed
 * by the password row. The caller owns the mobile and realIdName states; this class only reads
 * them. Every tap starts a fragment through FragmentHolderActivity with the activity as context.
 * Both which rows are shown and which password screen opens depend on AppModel.isCN().
 */
package com.sy277.v27

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.sy277.app.R
import com.sy277.app.core.tool.ToastT
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app.core.view.user.BindPhoneFragment
import com.sy277.app.core.view.user.CertificationFragment
import com.sy277.app.core.view.user.MobileModifyPasswordFragment
import com.sy277.app.core.view.user.PasswordModifyPasswordFragment
import com.sy277.app1.AppModel
import com.sy277.jp.C6
import com.sy277.jp.RCS10
import com.sy277.jp.white

/**
 * Reading the MutableState values during composition means this section redraws when the mobile
 * number or real-name value changes.
 */
class JPAccountActivityAccountSafeBindItem(
    private val activity: JPAccountActivity,
    private val mobile: MutableState<String?>,
    private val realIdName: MutableState<String?>
) {
    /**
     * Declared as a member extension, so it runs with both this object and a LazyItemScope in
     * scope.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // Runs in the activity's scope so SectionTitle, CommonItem, ItemDivider and resources
        // resolve on it, and this@with is the activity used to start fragments.
        with(activity) {
            SectionTitle("安全绑定")
            // Padding comes before background, so the white rounded card is inset 15dp from each
            // side.
            Column(
                modifier = Modifier
                    .padding(horizontal = 15.dp)
                    .wrapContentHeight()
                    .background(color = white, shape = RCS10),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // The phone and real-name rows are shown only when AppModel.isCN() is true.
                if (AppModel.isCN()) {
                    // The value turns red when the mobile is null or empty. The fragment is told a
                    // phone is bound only for a non-empty number, and a null number is passed as
                    // "".
                    CommonItem(
                        title = "手机绑定",
                        value = mobile.value?.ifEmpty { null } ?: "未设置 (有风险)",
                        valueColor = if (!mobile.value.isNullOrEmpty()) C6 else Color(0xFFFF1414),
                        null,
                        onClickIt = {
                            FragmentHolderActivity.startFragmentInActivity(
                                this@with,
                                BindPhoneFragment.newInstance(!mobile.value.isNullOrEmpty(), mobile.value ?: "")
                            )
                        }
                    )
                    ItemDivider()
                    // Once a non-empty real name exists, onClick is null, so certification cannot
                    // be reopened.
                    CommonItem(
                        title = "实名认证",
                        value = realIdName.value?.ifEmpty { null } ?: "未实名认证 (有风险)",
                        valueColor = if (!realIdName.value.isNullOrEmpty()) C6 else Color(0xFFFF1414),
                        null,
                        onClickIt = if (!realIdName.value.isNullOrEmpty()) null else {
                            {
                                // The tip is read from the activity's resources when the row is
                                // tapped, not during composition.
                                val tip = resources.getString(R.string.string_certification_tip_2)
                                FragmentHolderActivity.startFragmentInActivity(
                                    this@with,
                                    CertificationFragment.newInstance(tip)
                                )
                            }
                        }
                    )
                    // The divider after the real-name row is also inside the branch, so when the
                    // branch is skipped the password row is the card's only row.
                    ItemDivider()
                }

                // With an empty value, this row shows only its title.
                CommonItem(
                    title = "修改登录密码",
                    value = "",
                    onClickIt = {
                        if (AppModel.isCN()) {
                            // When AppModel.isCN() is true, changing the password needs a bound
                            // mobile. Otherwise the click only shows an error toast.
                            if (!mobile.value.isNullOrEmpty()) {
                                // mobile is read when the row is tapped, so a number bound after
                                // the last composition is still seen.
                                FragmentHolderActivity.startFragmentInActivity(
                                    this@with,
                                    MobileModifyPasswordFragment.newInstance()
                                )
                            } else {
                                ToastT.error("请先绑定手机.")
                            }
                        } else {
                            // When AppModel.isCN() is false, the password-based change screen
                            // opens with no phone check.
                            FragmentHolderActivity.startFragmentInActivity(
                                this@with,
                                PasswordModifyPasswordFragment.newInstance()
                            )
                        }
                    }
                )
            }
        }
    }
}
