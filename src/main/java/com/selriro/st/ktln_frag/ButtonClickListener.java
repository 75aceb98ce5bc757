package com.selriro.st.ktln_frag;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.selriro.st.frag_bs.BS_ReadyReplace;

import java.util.Objects;

/**
 * One listener type serves several buttons. kind selects the action and target is the fragment it
 * acts on.
 */
public final class ButtonClickListener implements View.OnClickListener {
    // Selects which click action runs.
    public final int kind;
    public final Object target;

    public ButtonClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 0) {
            ReplaceFragment fragment = (ReplaceFragment) this.target;
            NavHostFragment.findNavController(fragment).navigateUp();
            return;
        }
        if (kind == 1) {
            ReplaceFragment fragment = (ReplaceFragment) this.target;
            NavHostFragment.findNavController(fragment).navigateUp();
            return;
        }
        if (kind != 2) {
            throw null;
        }
        Fragment fragment = (ReplaceFragment) this.target;
        Fragment syncDevice = fragment.getChildFragmentManager().findFragmentByTag("BS_SyncDevice");
        // Opens a BS_ReadyReplace sheet under tag "BS_SyncDevice" unless a fragment with that tag
        // exists and is visible. Reusing the tag lets the next click find the sheet just shown.
        if (syncDevice == null || !syncDevice.isVisible()) {
            new BS_ReadyReplace().show(fragment.getChildFragmentManager(), "BS_SyncDevice");
        }
    }
}
