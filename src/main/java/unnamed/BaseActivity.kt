/*
 * Plain FragmentActivity base that the screens here extend; it adds nothing.
 */
package unnamed

import android.support.v4.app.FragmentActivity

open class BaseActivity : FragmentActivity()
