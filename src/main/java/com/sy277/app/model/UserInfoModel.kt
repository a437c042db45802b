/*
 * Keeps the signed-in user as JSON in MMKV under "user_info". It is loaded once when the single
 * instance is created and replaced on every login.
 */
package com.sy277.app.model

import com.sy277.app.core.data.model.user.UserInfoVo
import com.sy277.app.core.net.Api
import com.tencent.mmkv.MMKV

/** The signed-in user, kept across starts. */
class UserInfoModel private constructor() {

    /**
     * A stored value that fails to decode throws here.
     */
    var userInfo: UserInfoVo.DataBean? =
        MMKV.defaultMMKV().decodeString(KEY)?.let { Api.json.decodeFromString(UserInfoVo.DataBean.serializer(), it) }
        set(value) {
            // Every assignment writes through to MMKV, so the user survives restarts.
            field = value
            MMKV.defaultMMKV().encode(KEY, value?.let { Api.json.encodeToString(UserInfoVo.DataBean.serializer(), it) })
        }

    /** Signs in at the server; the answer, with its token, becomes the signed-in user. */
    suspend fun login(username: String, password: String): UserInfoVo.DataBean =
        Api.post<UserInfoVo.DataBean>("/user/login", "username" to username, "password" to password).also { userInfo = it }

    companion object {
        private const val KEY = "user_info"
        private var instance: UserInfoModel? = null

        @JvmStatic
        fun getInstance(): UserInfoModel = instance ?: UserInfoModel().also { instance = it }
    }
}
