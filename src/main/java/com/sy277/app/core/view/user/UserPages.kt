/*
 * Declares four account pages, each with its title and a static factory that packs its arguments
 * into a bundle under fixed keys such as "isBind", "mobile" and "tip".
 */
package com.sy277.app.core.view.user

import androidx.core.os.bundleOf
import ui.fragment.SupportFragment

class BindPhoneFragment : SupportFragment() {
    override val title get() = "手机绑定"

    companion object {
        @JvmStatic
        fun newInstance(isBind: Boolean, mobile: String) =
            BindPhoneFragment().apply { arguments = bundleOf("isBind" to isBind, "mobile" to mobile) }
    }
}

class CertificationFragment : SupportFragment() {
    override val title get() = "实名认证"

    companion object {
        @JvmStatic
        fun newInstance(tip: String) = CertificationFragment().apply { arguments = bundleOf("tip" to tip) }
    }
}

/**
 * The two password pages differ only in title: verification by phone, or by the old password.
 */
class MobileModifyPasswordFragment : SupportFragment() {
    override val title get() = "修改登录密码（手机验证）"

    companion object {
        @JvmStatic
        fun newInstance() = MobileModifyPasswordFragment()
    }
}

class PasswordModifyPasswordFragment : SupportFragment() {
    override val title get() = "修改登录密码（原密码）"

    companion object {
        @JvmStatic
        fun newInstance() = PasswordModifyPasswordFragment()
    }
}
