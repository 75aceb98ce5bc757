/*
 * Exercises a face card's comment thread and three standalone bottom sheets against the requests
 * StartServer records. openThread opens a card, taps its chat icon and stores the CommentsFragment
 * from the card's frameChat container in comments. send and row both read that field, so
 * openThread has to come first in each thread test. Changes that arrive asynchronously are polled
 * with await, which is fed null for "not yet". Sent requests are checked through the base class's
 * seen or StartServer.requests().
 */
package com.selriro.st.afrag;

import static com.selriro.st.ktln.StartActivityTest.await;
import static com.selriro.st.ktln.StartActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selriro.st.BrouserActivity;
import com.selriro.st.R;
import com.selriro.st.amodel_bottom.InfoFailedFBottom;
import com.selriro.st.frag_bs.BS_Api_Error;
import com.selriro.st.frag_bs.BS_Quiz;
import com.selriro.st.ktln.ExtensionsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

import standin.StartServer;

@RunWith(RobolectricTestRunner.class)
public class CommentsAndSheetsTest extends CardTestBase {
    /**
     * Set only by openThread; send and row dereference it, so calling them earlier throws a
     * NullPointerException.
     */
    private CommentsFragment comments;

    /**
     * Fills the comment box, then presses send; an empty string takes the empty-input path.
     */
    private void send(String text) {
        ((EditText) comments.requireView().findViewById(R.id.editComment)).setText(text);
        comments.requireView().findViewById(R.id.btSendMsg).performClick();
    }

    /** Opens the card of face [id] and its comment thread through the chat icon. */
    private void openThread(String device, String uid, String id) throws Exception {
        FullCardF card = openCard(device, uid, id);
        card.requireView().findViewById(R.id.imageView22).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The thread is a child of the card, so it is looked up in the card's child fragment
        // manager once the idle above has run the transaction.
        comments = (CommentsFragment) card.getChildFragmentManager().findFragmentById(R.id.frameChat);
    }

    /** The row at [position] (through the screen's adapter) once its view [id] shows [expected]. */
    @SuppressWarnings("unchecked")
    private View row(int position, int id, String expected) throws InterruptedException {
        RecyclerView list = comments.requireView().findViewById(R.id.recycleComments);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // Binds a new view holder at position instead of reading laid-out children, so no layout
        // pass is needed; it yields null while the list is still too short or the text differs.
        Supplier<View> find = () -> {
            if (adapter.getItemCount() <= position) return null;
            // View type 0 is passed for every position, so this works only while the adapter uses
            // a single row layout.
            RecyclerView.ViewHolder h = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(h, position);
            return ((TextView) h.itemView.findViewById(id)).getText().toString().equals(expected) ? h.itemView : null;
        };
        return await(find::get);
    }

    @Test
    public void theThreadAddsEditsAnswersLikesReportsAndDeletes() throws Exception {
        openThread("gtr", "1001", "2005");
        send("Nice face");
        EditText field = comments.requireView().findViewById(R.id.editComment);
        // The box clearing is the sign that the send finished; acting on row 0 before that could
        // find no row.
        await(() -> field.getText().length() == 0 ? true : null);
        // Edit is expected to load the comment back so the next send goes out as an edit, which
        // the final assertion confirms through the act=edit request.
        row(0, R.id.tvCommentText, "Nice face").findViewById(R.id.btEdit).performClick();
        send("Very nice face");
        await(() -> field.getText().length() == 0 ? true : null);
        View row = row(0, R.id.tvCommentText, "Very nice face");
        row.findViewById(R.id.btReply).performClick();
        send("Thanks");
        // A reply appears in the parent row's tvReplies as "name: text", so the row is fetched
        // again by that view.
        row = row(0, R.id.tvReplies, "Alice: Thanks");
        row.findViewById(R.id.btLike).performClick();
        await(() -> seen("act=like"));
        row.findViewById(R.id.btReport).performClick();
        await(() -> seen("act=report"));
        row.findViewById(R.id.btDelete).performClick();
        RecyclerView list = comments.requireView().findViewById(R.id.recycleComments);
        // Deleting the only comment must leave the adapter with zero items.
        await(() -> list.getAdapter().getItemCount() == 0 ? true : null);
        assertTrue(StartServer.requests().contains("POST catalog.example/api/comment\nact=edit&wfid=2005&uid=1001"));
    }

    @Test
    public void sendingNeedsTextAndAnAccount() throws Exception {
        openThread("gtr", "1001", "2003");
        send("");
        // An empty send is expected to show the empty_value toast.
        assertEquals(context.getString(R.string.empty_value), ShadowToast.getTextOfLatestToast());
        // Setting uid to "anonym" makes the next send route to the no-auth dialog.
        ExtensionsKt.setPref(context, "uid", "anonym");
        send("Hello");
        awaitDestination(R.id.noAuthDialog);
        // The sheet is a navigation destination, so it is found by type among the host's child
        // fragments rather than by tag.
        DialogFragment sheet = (DialogFragment) host().getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.selriro.st.frag_bs.BS_No_auth).findFirst().get();
        sheet.requireView().findViewById(R.id.button42).performClick();
        // button42 must start an activity that carries the registration page in its url extra, and
        // button53 must navigate in-app to regFragment.
        assertEquals("https://community.example/forum/ucp.php?mode=register", nextStarted(menu).getStringExtra("url"));
        sheet.requireView().findViewById(R.id.button53).performClick();
        awaitDestination(R.id.regFragment);
    }

    @Test
    public void theSheetsOpen() throws Exception {
        start("gtr", "1001", "2003");
        new BS_Api_Error().show(menu.getSupportFragmentManager(), "api");
        new BS_Quiz().show(menu.getSupportFragmentManager(), "quiz");
        new InfoFailedFBottom().show(menu.getSupportFragmentManager(), "failed");
        // One idle runs all three pending show transactions, so each sheet has a view for the
        // checks below.
        shadowOf(Looper.getMainLooper()).idle();
        TextView error = ((DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("api")).requireView().findViewById(R.id.textView105);
        assertEquals(context.getString(R.string.api_error_msg), error.getText().toString());
        assertNotNull(((DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("quiz")).getView());
        assertNotNull(((DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("failed")).getView());
    }
}
