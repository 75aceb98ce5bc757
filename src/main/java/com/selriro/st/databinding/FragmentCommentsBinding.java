/*
 * Wraps an already inflated comments view and looks up its progress bar, list, input field, image
 * and send control once by id.
 */
package com.selriro.st.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.selriro.st.R;

/** View binding of fragment_comments (the comment thread), written by hand. */
public final class FragmentCommentsBinding {
    private final View rootView;
    public final ProgressBar progressComments;
    public final RecyclerView recycleComments;
    public final EditText editComment;
    public final ImageView imageView44;
    /**
     * Typed as a plain View, so any view type in the layout fits here, and only View methods such
     * as click listeners are reachable without a cast.
     */
    public final View btSendMsg;

    private FragmentCommentsBinding(View rootView) {
        this.rootView = rootView;
        progressComments = rootView.findViewById(R.id.progressComments);
        recycleComments = rootView.findViewById(R.id.recycleComments);
        editComment = rootView.findViewById(R.id.editComment);
        imageView44 = rootView.findViewById(R.id.imageView44);
        btSendMsg = rootView.findViewById(R.id.btSendMsg);
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * Inflates nothing, so the view must already contain these ids, or the matching fields are
     * null.
     */
    public static FragmentCommentsBinding bind(View view) {
        return new FragmentCommentsBinding(view);
    }
}
