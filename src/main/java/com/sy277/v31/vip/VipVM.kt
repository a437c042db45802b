/*
 * Holds the month-card screen's state in Compose state objects, which the page reads, so any write
 * redraws it. Each call posts to a /vip endpoint inside request and copies the answer into that
 * state. Buying posts only after payment reports success. It then bumps a shared counter instead
 * of touching the state here.
 */
package com.sy277.v31.vip

import android.content.Context
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.app.core.net.Api
import com.sy277.app.core.net.request
import com.sy277.app1.AppModel
import com.sy277.app1.core.view.dlg.PlusDialogHelper
import com.sy277.app1.model.plus.PlusCardInfo
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The signed-in user's month card: its state, the plans on sale, the coupon and the played games. */
class VipVM : ViewModel() {
    /** The chosen plan's slot; none until one is tapped. */
    val vipIndex = mutableIntStateOf(-1)
    /**
     * Holds the played games shown in the sheet; getPlayedGame replaces the whole list.
     */
    val list = mutableStateListOf<GameInfoVo>()
    /**
     * getCoupon sets this once the coupon has been taken, which opens the coupon dialog.
     */
    val couponDialog = mutableStateOf(false)
    val vipPlayedGame = mutableStateOf(false)
    val types = mutableStateListOf<PlusCardInfo>()
    val isVip = mutableStateOf(false)
    val isGetReward = mutableStateOf(false)
    val mVipInfo = mutableStateOf<VipInfo?>(null)

    fun initData() = request {
        val data = Api.post<VipData>("/vip/info")
        // Only 1 counts as a member; 0, which is the default when the field is missing, and any
        // other value do not.
        isVip.value = data.is_vip == 1
        mVipInfo.value = data.vip_info
        // 1 means this month's coupon has already been taken.
        isGetReward.value = data.is_get_reward == 1
        // Clearing before adding replaces the plans, so a reload does not append duplicates.
        types.clear()
        types += data.types
    }

    /** The games the user played lately that the card covers; the sheet shows them if there are any. */
    fun getPlayedGame() = request {
        val games = Api.post<List<GameInfoVo>>("/vip/played")
        list.clear()
        list += games
        // An empty answer leaves the flag false, so the sheet opens only when there are games to
        // show.
        vipPlayedGame.value = games.isNotEmpty()
    }

    /** Pays the chosen plan through billing; once paid the server opens the card and the page reloads. */
    fun buyVip(context: Context) {
        // When pay returns false, nothing is posted.
        if (!PlusDialogHelper.pay("省钱月卡")) return
        request {
            // The plan's type, price and number of days are read from PlusDialogHelper after pay
            // has returned.
            Api.post<JsonObject>("/vip/open", "type" to PlusDialogHelper.type, "rmb" to PlusDialogHelper.rmb, "day" to PlusDialogHelper.day)
            // Incrementing the counter tells whatever observes it that a purchase went through;
            // only the change matters, not the number itself.
            AppModel.vipPayFresh.intValue++
        }
    }

    /** Takes the month's coupon; the server records it and the coupon dialog opens. */
    fun getCoupon() = request {
        Api.post<JsonObject>("/vip/coupon")
        // The flag is set right after the post, so the page does not have to reload the info to
        // show the coupon as taken.
        isGetReward.value = true
        couponDialog.value = true
    }

    /**
     * The field names match the server's JSON keys, and the defaults let an answer that lacks a
     * field still decode.
     */
    @Serializable
    class VipData(
        val is_vip: Int = 0,
        val vip_info: VipInfo? = null,
        val types: List<PlusCardInfo> = emptyList(),
        val is_get_reward: Int = 0,
    )
}

/** The card the user holds: its level and when it ends (seconds). */
@Serializable
data class VipInfo(val vip_level: Int = 0, val expiry_time: Long = 0) {
    /**
     * expiry_time is in seconds and Date expects milliseconds, so 86400 becomes 86400000. The
     * result is formatted as year-month-day in the default time zone.
     */
    fun toTimeStr(): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(expiry_time * 1000))
}
