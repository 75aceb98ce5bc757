/*
 * Shows a comment list and an input row, and sends new or edited comment text through the
 * activity-scoped MainViewModel. onCreate starts the first load when a network is available and
 * observes eight ApiResponce results. In each of them Loading shows the progress bar, and Error
 * hides it and, except for the list load, shows the view model's commentMessage. Success hides the
 * bar and, in most of them, refreshes the adapter; six also clear editedComment and the text
 * field, which puts the send button back in new-comment mode. The observers outlive the view, so
 * every view access goes through the nullable binding.
 */
package com.selriro.st.afrag

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.selriro.st.databinding.FragmentCommentsBinding
import com.selriro.st.amodel.MainViewModel
import com.selriro.st.R
import com.selriro.st.ktln.click
import com.selriro.st.ktln.isCor
import com.selriro.st.ktln.isNetworkConnected
import com.selriro.st.ktln.isReg
import com.selriro.st.ktln.show
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CommentsFragment : Fragment() {
    companion object {
        const val DEFAULT_TYPE = 0
    }

    /**
     * One shared instance, attached to editComment in onViewCreated; as an object it holds no
     * reference to any fragment.
     */
    object FocusChangeListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            // The focus state is only read; nothing is done with it.
            v.isFocused
        }
    }

    /**
     * Nullable rather than lateinit: it is set in onCreateView and cleared in onDestroyView. The
     * observers from onCreate reach it through ?., so an update that arrives with no view does
     * nothing.
     */
    private var binding: FragmentCommentsBinding? = null
    private val viewModel: MainViewModel by activityViewModels {
        SavedStateViewModelFactory(requireActivity().application, requireActivity(), null)
    }


    /**
     * Created for each view in onViewCreated and dropped in onDestroyView; outside that span the
     * observers' notifyDataSetChanged calls do nothing.
     */
    private var commentsAdapter: CommentsAdapter? = null

    @JvmName("commentsViewModel") // the delegated viewModel has its own getViewModel
    fun getViewModel(): MainViewModel {
        return viewModel
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)



        // The check runs once, at creation. With no network nothing is loaded and only the
        // check_internet message is shown; this method does not retry.
        if (isNetworkConnected(requireContext())) {
            lifecycleScope.launch(Dispatchers.IO) {
                loadComments()
            }

        } else
            requireActivity().show(requireContext().getString(R.string.check_internet))
        // The fragment is the owner, so each observer is registered once per fragment, not once
        // per view, and may deliver while binding is null. Success passes no list to the adapter:
        // notifyDataSetChanged only makes it rebind its rows, and scheduleLayoutAnimation replays
        // the row animation.
        viewModel.comments.observe(this) {
            when (it) {
                is ApiResponce.Error -> {
                    binding?.progressComments?.visibility = View.GONE
                }

                is ApiResponce.Loading -> {
                    binding?.progressComments?.visibility = View.VISIBLE
                }

                is ApiResponce.Success -> {
                    binding?.progressComments?.visibility = View.GONE

                    binding?.recycleComments?.scheduleLayoutAnimation()
                    commentsAdapter?.notifyDataSetChanged()


                }
            }
        }
        // Unlike the other Success branches, this one does not refresh the adapter. It shows the
        // server text, then clears editedComment, so the next tap on send calls sendComment.
        viewModel.commentAdded.observe(this) {
            when (it) {
                is ApiResponce.Error -> {
                    binding?.progressComments?.visibility = View.GONE
                    requireActivity().show(serverMessage())
                }

                is ApiResponce.Loading -> {
                    binding?.progressComments?.visibility = View.VISIBLE
                }

                is ApiResponce.Success -> {
                    binding?.progressComments?.visibility = View.GONE
                    requireActivity().show(serverMessage())

                    viewModel.editedComment.value = null
                    binding?.editComment?.setText("")

                }
            }
        }
        // Worked case: with editedComment set, typing "fixed" and tapping send calls
        // editComment("fixed"). On Success this branch nulls editedComment and empties the field,
        // so typing "new" next calls sendComment("new").
        viewModel.commentEdited.observe(this) {
            when (it) {
                is ApiResponce.Error -> {
                    binding?.progressComments?.visibility = View.GONE
                    requireActivity().show(serverMessage())
                }

                is ApiResponce.Loading -> {
                    binding?.progressComments?.visibility = View.VISIBLE
                }

                is ApiResponce.Success -> {
                    binding?.progressComments?.visibility = View.GONE
                    requireActivity().show(serverMessage())
                    commentsAdapter?.notifyDataSetChanged()
                    binding?.recycleComments?.scheduleLayoutAnimation()
                    viewModel.editedComment.value = null
                    binding?.editComment?.setText("")

                }
            }
        }
        viewModel.commentDeleted.observe(this) {
            when (it) {
                is ApiResponce.Error -> {
                    binding?.progressComments?.visibility = View.GONE
                    requireActivity().show(serverMessage())
                }

                is ApiResponce.Loading -> {
                    binding?.progressComments?.visibility = View.VISIBLE
                }

                is ApiResponce.Success -> {
                    binding?.progressComments?.visibility = View.GONE
                    requireActivity().show(serverMessage())
                    commentsAdapter?.notifyDataSetChanged()
                    binding?.recycleComments?.scheduleLayoutAnimation()

                    viewModel.editedComment.value = null
                    binding?.editComment?.setText("")

                }
            }
        }
        // Success only hides the bar and rebinds the rows; the input field and editedComment stay
        // as they are and no message is shown.
        viewModel.commentLiked.observe(this) {
            when (it) {
                is ApiResponce.Error -> {
                    binding?.progressComments?.visibility = View.GONE
                    requireActivity().show(serverMessage())
                }

                is ApiResponce.Loading -> {
                    binding?.progressComments?.visibility = View.VISIBLE
                }

                is ApiResponce.Success -> {
                    binding?.progressComments?.visibility = View.GONE
                    commentsAdapter?.notifyDataSetChanged()
                }
            }
        }
        // The server text is shown here only on Error, not on Success.
        viewModel.commentReported.observe(this) {
            when (it) {
                is ApiResponce.Error -> {
                    binding?.progressComments?.visibility = View.GONE
                    requireActivity().show(serverMessage())
                }

                is ApiResponce.Loading -> {
                    binding?.progressComments?.visibility = View.VISIBLE
                }

                is ApiResponce.Success -> {
                    binding?.progressComments?.visibility = View.GONE
                    commentsAdapter?.notifyDataSetChanged()
                    binding?.recycleComments?.scheduleLayoutAnimation()
                    viewModel.editedComment.value = null
                    binding?.editComment?.setText("")

                }
            }
        }
        // This value can be null, and onViewCreated sets it to null for each new view; the null
        // branch ignores that reset.
        viewModel.replyToComment.observe(this) {
            when (it) {
                is ApiResponce.Error -> {
                    binding?.progressComments?.visibility = View.GONE
                    requireActivity().show(serverMessage())
                }

                is ApiResponce.Loading -> {
                    binding?.progressComments?.visibility = View.VISIBLE
                }

                is ApiResponce.Success -> {
                    binding?.progressComments?.visibility = View.GONE
                    commentsAdapter?.notifyDataSetChanged()
                    binding?.recycleComments?.scheduleLayoutAnimation()

                    viewModel.editedComment.value = null
                    binding?.editComment?.setText("")

                }
                null -> Unit
            }
        }
        // Handled like replyToComment, but with no null branch.
        viewModel.commentAnswered.observe(this) {
            when (it) {
                is ApiResponce.Error -> {
                    binding?.progressComments?.visibility = View.GONE
                    requireActivity().show(serverMessage())
                }

                is ApiResponce.Loading -> {
                    binding?.progressComments?.visibility = View.VISIBLE
                }

                is ApiResponce.Success -> {
                    binding?.progressComments?.visibility = View.GONE
                    commentsAdapter?.notifyDataSetChanged()
                    binding?.recycleComments?.scheduleLayoutAnimation()

                    viewModel.editedComment.value = null
                    binding?.editComment?.setText("")

                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates and binds the layout and stores the binding before returning its root, so
        // onViewCreated finds it non-null.
        return inflater.inflate(R.layout.fragment_comments, container, false).let {
            FragmentCommentsBinding.bind(it).also { binding = it }.root
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment and its observers live on after this point, so clearing these makes later
        // LiveData updates skip all view work.
        binding = null
        commentsAdapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val navHostFragment =
            childFragmentManager.findFragmentById(R.id.nav_host_fragment)

        // One span makes the grid a single-column list.
        val comentsListLayout =
            GridLayoutManager(requireActivity(), 1)
        binding?.recycleComments?.layoutManager = comentsListLayout

        // Both are cleared on each new view, so the send button starts in new-comment mode even if
        // the previous view left one of them set.
        viewModel.replyToComment.value = null
        viewModel.editedComment.value = null

        commentsAdapter = CommentsAdapter(requireActivity(), getViewModel())

        binding?.recycleComments?.adapter = commentsAdapter
        binding?.recycleComments?.scheduleLayoutAnimation()
        // When isCor() is true the input icon, field and send button are hidden, so no comment can
        // be sent from this view.
        if (requireContext().isCor()) {
            binding?.imageView44?.visibility = View.GONE
            binding?.editComment?.visibility = View.GONE
            binding?.btSendMsg?.visibility = View.GONE
        }

        // Logs the fragment the child manager holds under nav_host_fragment, or null; the value is
        // used nowhere else.
        Log.i("chil85mentManager", "navHostFragment: $navHostFragment")
        binding?.editComment?.onFocusChangeListener = FocusChangeListener

        binding?.btSendMsg?.click {

            // An unregistered user is sent to noAuthDialog and the text is left as it is.
            if (!isReg(requireContext())) {
                findNavController().navigate(R.id.noAuthDialog)

            } else {
                // An empty field shows the empty_value message and sends nothing.
                if (binding?.editComment?.text.toString().isEmpty()) {
                    requireContext().getString(R.string.empty_value).let { it1 ->
                        requireActivity().show(it1)
                    }
                } else {

                    val message = binding?.editComment?.text?.toString()

                    // editedComment chooses the request: null posts a new comment and any other
                    // value edits. Only the observers above clear the field, and only on Success,
                    // so a failed request keeps the text for another try.
                    if (viewModel.editedComment.value == null) {
                        if (message?.isNotEmpty()!!)
                            lifecycleScope.launch(Dispatchers.IO) {
                                sendComment(message)
                            }
                    } else {
                        if (message?.isNotEmpty()!!)
                            lifecycleScope.launch(Dispatchers.IO) {
                                editComment(message)
                            }
                    }
                }
            }

        }
    }


    /**
     * These wrappers only forward to the view model. Callers launch them on Dispatchers.IO, so the
     * view model's work starts off the main thread.
     */
    private suspend fun loadComments() = viewModel.loadComments()

    private suspend fun sendComment(text: String) = viewModel.sendComment(text)

    private suspend fun editComment(text: String) = viewModel.editComment(text)

    /** The server's text about the last comment request. */
    private fun serverMessage(): String = viewModel.commentMessage
}
