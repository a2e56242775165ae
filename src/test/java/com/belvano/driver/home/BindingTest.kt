/*
 * Inflates a list of the app's view bindings under Robolectric, where a layout that no longer
 * matches its binding throws, then checks how attachToParent decides the root's parent.
 */
package com.belvano.driver.home

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.viewbinding.ViewBinding
import com.belvano.driver.R
import com.belvano.driver.databinding.*
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BindingTest {

    @Test
    fun everyBindingInflatesItsLayout() {
        // The app theme lets theme attributes in the layouts resolve.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_BelvaNo_Driver)
        val inflater = LayoutInflater.from(context)
        // The parent only supplies layout params while attachToParent is false, so one parent
        // serves every inflate.
        val parent = FrameLayout(context)
        // ItemOnboardingBinding uses the one-argument overload, which passes no parent, so its
        // root is also expected to be unattached.
        val bindings: List<ViewBinding> = listOf(
            FragmentChatBinding.inflate(inflater, parent, false),
            FragmentDriverHomeBinding.inflate(inflater, parent, false),
            FragmentDriverOrderDetailsBinding.inflate(inflater, parent, false),
            FragmentDriverOrdersBinding.inflate(inflater, parent, false),
            FragmentDriverProfileBinding.inflate(inflater, parent, false),
            FragmentEarningsHistoryBinding.inflate(inflater, parent, false),
            ItemDriverOrderBinding.inflate(inflater, parent, false),
            ItemEarningBinding.inflate(inflater, parent, false),
            ItemFaqBinding.inflate(inflater, parent, false),
            ItemMessageInBinding.inflate(inflater, parent, false),
            ItemMessageOutBinding.inflate(inflater, parent, false),
            ItemOnboardingBinding.inflate(inflater))
        // bind() checks every bound id and view type; the root is not attached when attachToParent is false.
        bindings.forEach { assertNull(it.root.parent) }
        // Inflating again with attachToParent true covers the opposite case: the root must be
        // added to this parent.
        assertSame(parent, FragmentDriverHomeBinding.inflate(inflater, parent, true).root.parent)
    }
}
