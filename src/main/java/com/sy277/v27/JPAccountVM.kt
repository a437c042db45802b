/*
 * Holds the account screen's state as Compose mutable states and refreshes it from the server.
 * loadUser, saveNickName and uploadPortrait each call Api.post inside request and pass the
 * returned profile to show, which spreads it over user, nick, icon, mobile and realIdName. The
 * last two then store user back in the UserInfoModel singleton. The push flag is read from the
 * default MMKV under KEY_PUSH at construction and written back on every toggle.
 */
package com.sy277.v27

import android.app.Activity
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.hjq.toast.Toaster
import com.sy277.app.core.data.model.user.UserInfoVo
import com.sy277.app.core.net.Api
import com.sy277.app.core.net.request
import com.sy277.app.model.UserInfoModel
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import java.io.File

/** The account screen's data: the signed-in user's profile and the app settings it shows. */
class JPAccountVM : ViewModel() {
    /**
     * Starts from the profile cached in UserInfoModel, so user has data before loadUser returns,
     * while nick, icon and the others stay at their defaults until show runs.
     */
    val user = mutableStateOf<UserInfoVo.DataBean?>(UserInfoModel.getInstance().userInfo)
    val nick = mutableStateOf("")
    val iconState = mutableStateOf(false)
    val icon = mutableStateOf("")
    val mobile = mutableStateOf<String?>(null)
    val realIdName = mutableStateOf<String?>(null)
    val notification = mutableStateOf(MMKV.defaultMMKV().decodeBool(KEY_PUSH, true))
    val cacheSize = mutableStateOf("")
    val version = mutableStateOf("")
    val nickDialog = mutableStateOf(false)

    /**
     * A null nickname or icon becomes an empty string, but mobile and real_name keep null as they
     * are.
     */
    private fun show(u: UserInfoVo.DataBean) {
        user.value = u
        nick.value = u.user_nickname ?: ""
        icon.value = u.user_icon ?: ""
        mobile.value = u.mobile
        realIdName.value = u.real_name
    }

    fun loadUser() = request { show(Api.post("/user/info")) }

    fun saveNickName(name: String) = request {
        show(Api.post("/user/nickname", "nickname" to name))
        UserInfoModel.getInstance().userInfo = user.value
    }

    /** Copies the picked image to [file], shows it, and uploads it as the new avatar. */
    fun uploadPortrait(activity: Activity, uri: Uri, file: File) = request {
        withContext(Dispatchers.IO) {
            // The copy runs on the IO dispatcher and finishes before the upload starts, so file
            // already holds the picked image's bytes when it is posted.
            activity.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        }
        iconState.value = true
        show(Api.post("/user/avatar", file = file))
        UserInfoModel.getInstance().userInfo = user.value
    }

    fun toggleNotification() {
        notification.value = !notification.value
        MMKV.defaultMMKV().encode(KEY_PUSH, notification.value)
    }

    fun delayToast(activity: Activity, msg: String) {
        viewModelScope.launch {
            // The 800 ms wait runs in viewModelScope, so it is dropped if the ViewModel is
            // cleared, and the finishing check skips the toast for an activity that is closing.
            delay(800)
            if (!activity.isFinishing) Toaster.show(msg)
        }
    }

    fun getAppVersion(activity: Activity) {
        request {
            val latest = Api.post<AppVersionVo>("/app/version")
            val current = activity.packageManager.getPackageInfo(activity.packageName, 0).longVersionCode
            Toaster.show(if (latest.version_code > current) "发现新版本 ${latest.version_name}" else "当前已是最新版本")
        }
    }

    @Serializable
    class AppVersionVo(val version_code: Long = 0, val version_name: String = "")

    companion object {
        private const val KEY_PUSH = "personalized_push"
    }
}
