package com.selriro.st.ktln_frag

import androidx.fragment.app.Fragment

// Placeholder so the BLE installer (issue 5) compiles; the real panel is src/pending's
// OpenAppFragment, brought in with the hotspot installers (issue 6).
class OpenAppFragment : Fragment()
