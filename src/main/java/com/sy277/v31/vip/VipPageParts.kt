/*
 * Parts of the month-card screen: the activity whose content is the VIP page, a page body that
 * passes the screen's state holders to a content builder, a grid cell for one played game, a
 * toggle for the played-games sheet, and the small pages the screen routes to. Each routed page
 * keeps its class name as its route, which AppNav.to turns back into an instance through
 * reflection. Through SupportFragment's default view, those pages show only their titles.
 */
package com.sy277.v31.vip

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.app.core.data.model.user.UserInfoVo
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app1.core.view.game.NewGameDetailInfoFragment
import com.sy277.app1.model.plus.PlusCardInfo
import com.sy277.jp.RCS10
import com.sy277.jp.c3
import com.sy277.v27.BaseJPActivity
import com.sy277.v31.T
import com.sy277.v31.click
import ui.fragment.SupportFragment

/** The month-card screen. */
class VipActivity : BaseJPActivity() {
    @Composable
    override fun Content() = VipPage()
}

/**
 * Every state holder is forwarded unchanged and the builder's result is invoked at once, so
 * changes the page makes land in these same holders.
 */
@Composable
fun VipPageBody(
    context: Context,
    ui: UserInfoVo.DataBean?,
    isVip: MutableState<Boolean>,
    vipInfo: MutableState<VipInfo?>,
    cards: SnapshotStateList<PlusCardInfo>,
    index: MutableIntState,
    vm: VipVM,
    isGetCoupon: MutableState<Boolean>
) = VipPageContent(context, ui, isVip, vipInfo, cards, index, vm, isGetCoupon)()

/** One played game: its icon and name; a tap opens the game. */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun GridItem(list: SnapshotStateList<GameInfoVo>, context: Context, index: Int, item: GameInfoVo) {
    // The whole column is the tap target, so tapping either the icon or the name opens the same
    // detail page.
    Column(
        Modifier.click {
            // Opens the detail page in the fragment holder activity, using the item's game id and
            // game type.
            FragmentHolderActivity.startFragmentInActivity(context, NewGameDetailInfoFragment.newInstance(item.gameid, item.game_type))
        },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Shows a 56 dp icon with rounded corners; a gray placeholder stays until Glide has loaded
        // the image.
        GlideImage(item.gameicon, null, Modifier.size(56.dp).clip(RCS10)) { it.placeholder(android.R.color.darker_gray) }
        // The name is limited to a single line.
        T(item.gamename_a, Modifier.padding(top = 4.dp), c3, 12, singleLine = true)
    }
}

/** Shows the sheet while [show] is set and hides it once cleared. */
@OptIn(ExperimentalMaterialApi::class)
suspend fun showPlayedGame(sheetState: ModalBottomSheetState, show: MutableState<Boolean>) {
    // Both sheet calls suspend until the animation ends, so this must run in a coroutine. It reads
    // show only once, so it has to run again every time show changes.
    if (show.value) sheetState.show() else sheetState.hide()
}

/**
 * This page has no view of its own; SupportFragment's default view shows its title.
 */
class PageVipRule : SupportFragment() {
    override val title get() = "省钱月卡使用规则"

    companion object {
        /**
         * The route is the fully qualified class name, which is the form AppNav.to passes to
         * Class.forName.
         */
        val route: String = PageVipRule::class.java.name
    }
}

class PageVipRecord : SupportFragment() {
    override val title get() = "开通记录"

    companion object {
        val route: String = PageVipRecord::class.java.name
    }
}

class PageVipCoupon : SupportFragment() {
    override val title get() = "领取记录"

    companion object {
        val route: String = PageVipCoupon::class.java.name
    }
}

/** The games the month card covers. */
class Zk01GameListFragment : SupportFragment() {
    /**
     * Its title is all this page shows.
     */
    override val title get() = "省钱月卡适用游戏"
}
