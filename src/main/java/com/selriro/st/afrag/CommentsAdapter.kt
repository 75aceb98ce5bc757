/*
 * A RecyclerView adapter that reads rows straight from viewModel.commentList and binds each one to
 * row_comment. The edit and delete buttons show only when the comment's uid equals uid(activity).
 * Like, report and delete launch commentAction in the view model's scope, passing the LiveData
 * that should receive the result. Edit and reply instead put the comment into view-model LiveData
 * for other observers to act on.
 */
package com.selriro.st.afrag

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.selriro.st.R
import com.selriro.st.amodel.MainViewModel
import com.selriro.st.ktln.uid
import kotlinx.coroutines.launch

/**
 * The comment thread of the view model: name, time, text and answers per row; like, answer and
 * report for every comment, edit and delete for the user's own.
 */
class CommentsAdapter(private val activity: Activity, private val viewModel: MainViewModel) :
    RecyclerView.Adapter<CommentsAdapter.Row>() {

    class Row(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Row(LayoutInflater.from(activity).inflate(R.layout.row_comment, parent, false))

    /**
     * The count is read live from the view model's list on every call.
     */
    override fun getItemCount() = viewModel.commentList.size

    override fun onBindViewHolder(holder: Row, position: Int) {
        val c = viewModel.commentList[position]
        val v = holder.itemView
        v.findViewById<TextView>(R.id.tvCommentName).text = c.name
        v.findViewById<TextView>(R.id.tvCommentTime).text = c.time
        v.findViewById<TextView>(R.id.tvCommentText).text = c.comment
        // Replies appear one per line as "name: comment", and a null reply list gives empty text.
        v.findViewById<TextView>(R.id.tvReplies).text = c.replys.orEmpty().joinToString("\n") { "${it.name}: ${it.comment}" }
        // Only the user's own comments get edit and delete; the buttons are hidden with GONE, so
        // they take no space.
        val own = c.uid == uid(activity)
        v.findViewById<View>(R.id.btEdit).visibility = if (own) View.VISIBLE else View.GONE
        v.findViewById<View>(R.id.btDelete).visibility = if (own) View.VISIBLE else View.GONE
        // Listeners are set again on every bind, so a recycled row acts on the comment c it now
        // shows.
        v.findViewById<View>(R.id.btLike).setOnClickListener { act(viewModel.commentLiked, "like", c.commentId) }
        v.findViewById<View>(R.id.btReport).setOnClickListener { act(viewModel.commentReported, "report", c.commentId) }
        v.findViewById<View>(R.id.btDelete).setOnClickListener { act(viewModel.commentDeleted, "del", c.commentId) }
        v.findViewById<View>(R.id.btEdit).setOnClickListener { viewModel.editedComment.value = c }
        // A reply is signalled by wrapping the comment in Success, rather than by setting the
        // comment directly as edit does.
        v.findViewById<View>(R.id.btReply).setOnClickListener { viewModel.replyToComment.value = ApiResponce.Success(c) }
    }

    private fun act(state: androidx.lifecycle.MutableLiveData<ApiResponce>, act: String, id: Int) {
        // The action is named by the strings "like", "report" or "del", and the final argument is
        // always null from this adapter.
        viewModel.viewModelScope.launch { viewModel.commentAction(state, act, id, null) }
    }
}
