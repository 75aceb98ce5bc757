package com.selriro.st.ktln_frag

import androidx.fragment.app.Fragment

// Placeholder so the BLE installer (issue 5) can show its favourites panel; the saved-faces list
// itself is src/pending's FavoriteFragment, brought in with the hotspot installers (issue 6).
class FavoriteFragment : Fragment()
