/*
 * Hosts the new-game Compose page and keeps a static handle to the live activity, so the companion
 * helpers can open a game detail fragment or a browser without a context. The handle is set in
 * onCreate and cleared in onDestroy, so detail calls made outside that window do nothing.
 */
package com.sy277.v26.compose

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.compose.runtime.Composable
import com.blankj.utilcode.util.ActivityUtils
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app1.core.view.game.NewGameDetailInfoFragment
import com.sy277.v27.BaseJPActivity

class ComposeNewGameActivity : BaseJPActivity() {

    companion object {

        /**
         * Null means both goGameDetail overloads return without navigating.
         */
        var mA: ComposeNewGameActivity? = null

        //打开游戏详情界面（字符串参数）
        fun goGameDetail(gameID: String?, gameType: String?) {
            if (mA != null && gameID != null) {
                // Both IDs must parse as integers, for example "12" and "1"; "12a" or a null type
                // skips navigation silently. The lambda names shadow the string parameters.
                gameID.toIntOrNull()?.let { gameID ->
                    gameType?.toIntOrNull()?.let { gameType ->
                        FragmentHolderActivity.startFragmentInActivity(
                            mA as Activity,
                            NewGameDetailInfoFragment.newInstance(gameID, gameType)
                        )
                    }
                }
            }
        }

        //打开游戏详情界面
        fun goGameDetail(gameID: Int, gameType: Int) {
            mA?.let {
                FragmentHolderActivity.startFragmentInActivity(
                    mA as Activity,
                    NewGameDetailInfoFragment.newInstance(gameID, gameType)
                )
            }
        }

        //跳转浏览器
        fun goBrowser(url: String?) {
            // A null or empty URL does nothing; any other string is parsed as it is and started as
            // a VIEW intent through ActivityUtils.
            if (url != null && url.isNotEmpty()) {
                val u = Uri.parse(url)
                val browserIntent = Intent(Intent.ACTION_VIEW, u)
                ActivityUtils.startActivity(browserIntent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Publishes this instance to the companion helpers until onDestroy.
        mA = this
    }

    override fun onDestroy() {
        super.onDestroy()
        mA = null
    }

    @Composable
    override fun Content() {
        NewGamePage()
    }

}
