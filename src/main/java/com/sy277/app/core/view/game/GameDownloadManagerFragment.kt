package com.sy277.app.core.view.game

import ui.fragment.SupportFragment

class GameDownloadManagerFragment : SupportFragment() {
    override val title get() = "下载管理"
}
