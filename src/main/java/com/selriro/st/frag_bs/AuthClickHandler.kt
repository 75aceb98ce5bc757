package com.selriro.st.frag_bs

import android.content.Intent
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.selriro.st.BrouserActivity
import com.selriro.st.R

/**
 * kind 0 opens the registration page in BrouserActivity through the "url" extra. kind 1 passes
 * R.id.regFragment to the nav controller. Any other kind throws.
 */
class AuthClickHandler(
    private val kind: Int,
    private val fragment: BS_No_auth,
) : (View) -> Unit {

                    override fun invoke(p1: View) {
                        when(kind) {
                            0 -> { val intent = Intent(fragment.requireActivity(), BrouserActivity::class.java)
                                intent.putExtra("url",
                                                "https://community.example/forum/ucp.php?mode=register")
                                fragment.startActivity(intent)

                            }
                            1 -> NavHostFragment.findNavController(fragment).navigate(R.id.regFragment, null, null, null)
                            else -> throw NullPointerException()
                        }
                    }
}
