/*
 * Drives the chat tab end to end under Robolectric against the Firebase instances the app itself
 * uses. Every test signs up a verified user through TestApp and opens the main screen's chat tab.
 * Where a test needs messages, it writes them into the "messages" node with seed. It then acts on
 * rows found by their message text and checks both the views and what read returns from the
 * database. TestApp.idle runs queued main-looper work so database callbacks land before
 * assertions, while waitFor polls where Glide decodes off the main looper. Picked images come from
 * a cache file served through PickedImageProvider and a registered input stream.
 */
package com.jalsario.betSaveSuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The chat tab: reading, sending texts and images, likes, mentions, admin delete, the tab badge. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Captured when the class loads, so restoreZone can put back the JVM-wide default zone after a
     * test sets its own; without it the Kolkata and Sao Paulo settings below would carry into
     * tests that run later.
     */
    private static final TimeZone HOST_ZONE = TimeZone.getDefault();

    /**
     * Runs after each test, including failing ones, so the zone is restored even when an assertion
     * throws first.
     */
    @After
    public void restoreZone() {
        TimeZone.setDefault(HOST_ZONE);
    }

    /**
     * Seeds 101 messages in all: one "too old to list", 98 fillers, one from the other user and
     * one of the user's own. The list keeps the last 100, so the oldest must drop out and the
     * first item must be "filler 0".
     */
    @Test
    public void chatTabListsLast100MessagesWithNamesTimesAndOnlineCount() {
        // Messages are written at UTC+05:30 and read at UTC-03:00, neither with summer time
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // Same pattern as the row's time view, pinned to UTC-03:00, so the expected text is the
        // reader's local time rather than the writer's.
        SimpleDateFormat readersClock = new SimpleDateFormat("dd/MM (HH:mm)", Locale.getDefault());
        readersClock.setTimeZone(TimeZone.getTimeZone("America/Sao_Paulo"));
        String before = readersClock.format(new Date());
        TestApp.signUpVerified();
        String uid = FirebaseAuth.getInstance().getUid();
        String other = "other" + System.nanoTime();
        seed(new Message("Ol*d", "too old to list", other, 0L, null));
        for (int i = 0; i < 98; i++) {
            seed(new Message("Ot***r", "filler " + i, other, 0L, null));
        }
        seed(new Message("Ot***r", "hello from other", other, 0L, null));
        seed(new Message("Guest1", "my own words", uid, 0L, null));

        // The zone is switched before the activity starts, so any times formatted while binding
        // rows use the reader's zone.
        TimeZone.setDefault(readersClock.getTimeZone());
        MainActivity activity = openChat();
        String after = readersClock.format(new Date());

        MessageAdapter adapter = (MessageAdapter) list(activity).getAdapter();
        assertEquals(100, adapter.getItemCount());
        assertEquals("filler 0", adapter.getItem(0).getMessageText());
        View in = row(activity, "hello from other");
        View out = row(activity, "my own words");
        // The mask keeps only the horizontal gravity bits, so vertical gravity set on the row does
        // not spoil the comparison: other users' rows sit at START, the user's own at END.
        assertEquals(Gravity.START, ((LinearLayout) in).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.END, ((LinearLayout) out).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals("Ot***r", text(in, R.id.message_user));
        String shown = text(in, R.id.message_time);
        assertTrue(shown, shown.equals(before) || shown.equals(after));
        // The own message was seeded last, so its row must lie below the other user's row.
        assertTrue(list(activity).indexOfChild(out) > list(activity).indexOfChild(in));

        TextView online = activity.findViewById(R.id.tvActionBarChatOnline);
        assertTrue(online.isShown());
        // Opening the chat marks the signed-in user "online" under online_users/uid.
        assertEquals("online", read("online_users/" + uid).getValue());
        // Counted from the database rather than assumed, so entries already under online_users do
        // not break the check; the label must equal this count.
        int count = childCount("online_users");
        assertEquals(String.valueOf(count), online.getText().toString());
        // A new entry for the other user must raise the label live, from count to count + 1,
        // without reopening the tab.
        FirebaseDatabase.getInstance().getReference().child("online_users").child(other).setValue("online");
        TestApp.idle();
        assertEquals(String.valueOf(count + 1), online.getText().toString());
    }

    @Test
    public void emptyChatPromptFollowsTheMessagesAlsoAfterTheAppComesBack() {
        TestApp.signUpVerified();
        // Clearing the node first makes the chat open empty, so the prompt must show.
        FirebaseDatabase.getInstance().getReference().child("messages").removeValue();
        TestApp.idle();
        ActivityController<MainActivity> controller = TestApp.startMain();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.menu_chat).performClick();
        TestApp.idle();
        View prompt = activity.findViewById(R.id.tvNoMessages);
        assertTrue(prompt.isShown());

        // Stopping and restarting the activity checks that the chat still follows the messages
        // after coming back; if its listener were not attached again, the prompt would stay put.
        controller.pause().stop();
        TestApp.idle();
        controller.restart().start().resume();
        TestApp.idle();
        // seed idles before returning, so the prompt must already be hidden without a further
        // idle.
        String key = seed(new Message("Ot***r", "first hello", "other" + System.nanoTime(), 0L, null));
        assertFalse(prompt.isShown());
        // Removing the only message must bring the prompt back.
        FirebaseDatabase.getInstance().getReference().child("messages").child(key).removeValue();
        TestApp.idle();
        assertTrue(prompt.isShown());
    }

    @Test
    public void sentTextIsTrimmedAndReachesEveryListenerUnderTheUsersName() {
        TestApp.signUpVerified();
        String uid = FirebaseAuth.getInstance().getUid();
        MainActivity activity = openChat();
        List<Message> heard = new ArrayList<>();
        // A second listener stands in for another client; limitToLast(1) makes each callback carry
        // only the newest message, collected in heard.
        FirebaseDatabase.getInstance().getReference().child("messages").limitToLast(1)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        for (DataSnapshot child : snapshot.getChildren()) {
                            heard.add(child.getValue(Message.class));
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                    }
                });
        TestApp.idle();

        EditText input = activity.findViewById(R.id.user_message);
        // Spaces on both ends; the stored and shown text must be "good luck all".
        input.setText("  good luck all  ");
        activity.findViewById(R.id.chatSendFab).performClick();
        TestApp.idle();

        // The input is cleared once the message is sent.
        assertEquals("", input.getText().toString());
        View out = row(activity, "good luck all");
        assertEquals(Gravity.END, ((LinearLayout) out).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        String name = text(out, R.id.message_user);
        // The sender's name is "Guest" followed by digits for this freshly signed-up user.
        assertTrue(name, name.matches("Guest\\d+"));
        // The last entry is taken because the listener also fires once on attach with whatever
        // message was newest then.
        Message last = heard.get(heard.size() - 1);
        assertEquals("good luck all", last.getMessageText());
        assertEquals(name, last.getMessageUser());
        assertEquals(uid, last.getMessageUserId());
        // The stored message carries a non-empty id alongside its text, name and user id.
        assertTrue(last.getMessageId() != null && !last.getMessageId().isEmpty());
    }

    @Test
    public void blankTextIsNotSentAndTheInputHoldsAtMost499Characters() {
        TestApp.signUpVerified();
        MainActivity activity = openChat();
        int messages = childCount("messages");

        EditText input = activity.findViewById(R.id.user_message);
        // Whitespace and a newline only; the message count must not change.
        input.setText("   \n ");
        activity.findViewById(R.id.chatSendFab).performClick();
        TestApp.idle();
        assertEquals(messages, childCount("messages"));

        // 600 characters are cut to 499, and appending one more still leaves 499.
        input.setText(String.join("", Collections.nCopies(600, "a")));
        assertEquals(499, input.getText().length());
        input.append("b");
        assertEquals(499, input.getText().length());
    }

    @Test
    public void imageWithCaptionIsUploadedUnderTheUsersFolderAndShown() throws Exception {
        TestApp.signUpVerified();
        String uid = FirebaseAuth.getInstance().getUid();
        MainActivity activity = openChat();
        // padTo 0 leaves the PNG at its natural size, well under the refusal limit.
        pick(activity, pickableImage("small.png", 0));
        View remove = activity.findViewById(R.id.imgRemoveImage);
        // The remove icon appears once the image is attached; waitFor polls because the preview
        // may load off the main looper.
        waitFor(remove::isShown);

        ((EditText) activity.findViewById(R.id.user_message)).setText("my slip");
        activity.findViewById(R.id.chatSendFab).performClick();
        // The row appears only after the upload and the database write finish, so this also waits.
        waitFor(() -> hasRow(activity, "my slip"));

        View row = row(activity, "my slip");
        assertTrue(row.findViewById(R.id.message_img).isShown());
        // The 360x240 picture fits the row's 240 dp width at its own shape: 240x160 dp, not the
        // size of the square 24 dp placeholder.
        float dp = activity.getResources().getDisplayMetrics().density;
        // Waits until the drawable is no longer square, that is, until the real picture has
        // replaced the square placeholder.
        waitFor(() -> picture(activity).getIntrinsicWidth() != picture(activity).getIntrinsicHeight());
        // 360x240 scaled to the 240 dp width keeps its 3:2 shape: 240 * 240 / 360 = 160 dp high;
        // at density 2 that is 480x320 pixels.
        assertEquals(Math.round(240 * dp), picture(activity).getIntrinsicWidth());
        assertEquals(Math.round(160 * dp), picture(activity).getIntrinsicHeight());
        Message sent = lastMessage();
        assertEquals("my slip", sent.getMessageText());
        assertTrue(sent.getImgName(), sent.getImgName().endsWith(".png"));
        // The download URL must end with the file's path chat_images/uid/imgName, tying the stored
        // name to the user's own folder.
        assertTrue(sent.getImgUrl(), sent.getImgUrl().endsWith("/chat_images/" + uid + "/" + sent.getImgName()));
        // Exactly one file is stored for this user, so the image was uploaded once.
        assertEquals(1, uploaded(uid).size());
        // The remove icon hides after sending, so the attachment is cleared.
        assertFalse(remove.isShown());
    }

    @Test
    public void imageOf2MbIsRefusedAndNothingIsSent() throws Exception {
        TestApp.signUpVerified();
        String uid = FirebaseAuth.getInstance().getUid();
        MainActivity activity = openChat();
        int messages = childCount("messages");
        // 2 * 1024 * 1024 = 2,097,152 bytes; the PNG data is followed by zeros up to that size,
        // and the test expects this size to be refused.
        pick(activity, pickableImage("big.png", 2 * 1024 * 1024));
        TestApp.idle();

        // The refusal is shown as the too_large_image toast.
        assertEquals(activity.getString(R.string.too_large_image), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.imgRemoveImage).isShown());
        // Sending with an empty input and no attachment must write nothing and upload nothing.
        activity.findViewById(R.id.chatSendFab).performClick();
        TestApp.idle();
        assertEquals(messages, childCount("messages"));
        assertTrue(uploaded(uid).isEmpty());
    }

    @Test
    public void pickerOpensWithoutStoragePermissionFromAndroid13() {
        TestApp.signUpVerified();
        MainActivity activity = openChat();
        // Storage permission is denied, yet tapping the icon must still start the document picker.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.imgInsertImage).performClick();
        TestApp.idle();

        assertEquals(Intent.ACTION_OPEN_DOCUMENT,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    /**
     * The like button adds the user's id to the likes, and a double tap on the row removes it
     * again.
     */
    @Test
    public void anotherUsersMessageIsLikedByTheButtonAndUnlikedByDoubleTap() {
        TestApp.signUpVerified();
        String uid = FirebaseAuth.getInstance().getUid();
        String key = seed(new Message("Ot***r", "like me", "other" + System.nanoTime(), 0L, null));
        MainActivity activity = openChat();

        row(activity, "like me").findViewById(R.id.linearLike).performClick();
        TestApp.idle();
        assertEquals("1", text(row(activity, "like me"), R.id.like_count));
        // The likes list holds exactly the liking user's id.
        assertEquals(Collections.singletonList(uid), message(key).getMessageLikes());

        doubleTap(row(activity, "like me"));
        TestApp.idle();
        assertEquals("0", text(row(activity, "like me"), R.id.like_count));
        assertEquals(0, message(key).getMessageLikesCount());
        // The database stores no empty list, so once the last like goes the field reads back as
        // null and the count as 0.
        assertNull(message(key).getMessageLikes());
    }

    /**
     * Neither the like button nor a double tap may add a like to the user's own message.
     */
    @Test
    public void ownMessageCannotBeLiked() {
        TestApp.signUpVerified();
        String key = seed(new Message("Guest1", "mine", FirebaseAuth.getInstance().getUid(), 0L, null));
        MainActivity activity = openChat();

        row(activity, "mine").findViewById(R.id.linearLike).performClick();
        TestApp.idle();
        doubleTap(row(activity, "mine"));
        TestApp.idle();
        assertEquals("0", text(row(activity, "mine"), R.id.like_count));
        assertNull(message(key).getMessageLikes());
    }

    @Test
    public void rowTapsActOnTheRowsMessageAfterTheFullListMoves() {
        TestApp.signUpVerified();
        String uid = FirebaseAuth.getInstance().getUid();
        String other = "other" + System.nanoTime();
        for (int i = 0; i < 99; i++) {
            seed(new Message("Ot***r", "earlier " + i, other, 0L, null));
        }
        // With 99 fillers this fills the list to 100, so every later seed pushes the oldest
        // message out.
        String theirs = seed(new Message("Ot***r", "their words", other, 0L, null));
        MainActivity activity = openChat();
        EditText input = activity.findViewById(R.id.user_message);

        // Each new message in the full list drops the oldest: the rows on screen move up one
        // place without being bound again, so a row's bound position now holds the next message.
        String mine = seed(new Message("Guest1", "my words", uid, 0L, null));
        // Tapping the name must mention the author of the message the row shows now, not of the
        // message at its old position.
        row(activity, "their words").findViewById(R.id.message_user).performClick();
        assertEquals("@Ot***r ", input.getText().toString());
        row(activity, "their words").findViewById(R.id.linearLike).performClick();
        TestApp.idle();
        assertEquals(Collections.singletonList(uid), message(theirs).getMessageLikes());

        input.setText("");
        // A second shift moves "my words" into a row bound for a different position, and the three
        // actions below target the user's own message.
        seed(new Message("Ot***r", "newest", other, 0L, null));
        doubleTap(row(activity, "my words"));
        TestApp.idle();
        row(activity, "my words").findViewById(R.id.linearLike).performClick();
        TestApp.idle();
        row(activity, "my words").findViewById(R.id.message_user).performClick();
        // No like was recorded and no mention inserted, because every action resolved to the
        // user's own message.
        assertNull(message(mine).getMessageLikes());
        assertEquals("", input.getText().toString());
    }

    @Test
    public void tappingANamePutsAMentionIntoTheInput() {
        TestApp.signUpVerified();
        seed(new Message("Ti***r", "who is in?", "other" + System.nanoTime(), 0L, null));
        MainActivity activity = openChat();

        row(activity, "who is in?").findViewById(R.id.message_user).performClick();
        EditText input = activity.findViewById(R.id.user_message);
        // The mention is "@", the shown name and a trailing space.
        assertEquals("@Ti***r ", input.getText().toString());
        // The cursor is placed at the end of the inserted mention, ready for typing.
        assertEquals(input.length(), input.getSelectionStart());
    }

    @Test
    public void ownNameIsNotMentionedAndTheHostShowsAsChatHost() {
        TestApp.signUpVerified();
        seed(new Message("Guest1", "me again", FirebaseAuth.getInstance().getUid(), 0L, null));
        // Messages from this fixed user id must show as "ChatHost" plus U+FE0F, whatever name is
        // stored with them.
        seed(new Message("Jo***n", "host words", "aMgLvFJvtfetitdnbpxzsxc5p6l2", 0L, null));
        MainActivity activity = openChat();
        EditText input = activity.findViewById(R.id.user_message);

        // Tapping one's own name inserts nothing.
        row(activity, "me again").findViewById(R.id.message_user).performClick();
        assertEquals("", input.getText().toString());
        View host = row(activity, "host words");
        assertEquals("ChatHost\uFE0F", text(host, R.id.message_user));
        host.findViewById(R.id.message_user).performClick();
        // The mention uses the shown name, variation selector included, not the stored "Jo***n".
        assertEquals("@ChatHost\uFE0F ", input.getText().toString());
    }

    @Test
    public void adminLongPressShowsDeleteWhichRemovesTheMessageForEveryone() {
        TestApp.signUpVerified();
        String uid = FirebaseAuth.getInstance().getUid();
        // The admin flag lives in the user's Firestore document; openChat idles afterwards, so the
        // write is applied before the chat loads.
        FirebaseFirestore.getInstance().collection("users").document(uid).set(Collections.singletonMap("admin", true));
        String key = seed(new Message("Sp***r", "spam spam", "other" + System.nanoTime(), 0L, null));
        MainActivity activity = openChat();

        View row = row(activity, "spam spam");
        // The long press must reveal the delete icon on that row for an admin.
        longPress(row);
        View delete = row.findViewById(R.id.imgAdminDelete);
        assertTrue(delete.isShown());
        delete.performClick();
        TestApp.idle();

        // Deleting removes the message from the database, so every client loses it, and its row
        // disappears here.
        assertNull(message(key));
        assertFalse(hasRow(activity, "spam spam"));
    }

    @Test
    public void longPressOfAUserShowsNoDelete() {
        TestApp.signUpVerified();
        seed(new Message("Sp***r", "keep me", "other" + System.nanoTime(), 0L, null));
        MainActivity activity = openChat();

        View row = row(activity, "keep me");
        longPress(row);
        // This user has no admin flag, so the delete icon stays hidden after a long press.
        assertFalse(row.findViewById(R.id.imgAdminDelete).isShown());
    }

    @Test
    public void messageWhileTheChatIsHiddenShowsTheChatBadge() {
        TestApp.signUpVerified();
        MainActivity activity = openChat();
        BottomNavigationView nav = activity.findViewById(R.id.bottom_nav_view);
        // Switching to tips hides the chat; no badge shows yet.
        activity.findViewById(R.id.menu_tips).performClick();
        TestApp.idle();
        assertFalse(nav.getBadge(R.id.menu_chat).isVisible());

        // A message arriving while the chat is hidden turns the badge on; seed idles, so no
        // further wait is needed.
        seed(new Message("Ot***r", "anyone here?", "other" + System.nanoTime(), 0L, null));
        assertTrue(nav.getBadge(R.id.menu_chat).isVisible());

        // Returning to the chat tab clears the badge.
        activity.findViewById(R.id.menu_chat).performClick();
        TestApp.idle();
        assertFalse(nav.getBadge(R.id.menu_chat).isVisible());
    }

    // ---- steps ----

    /** Starts the app for the signed-in user and taps the chat tab. */
    private static MainActivity openChat() {
        MainActivity activity = TestApp.startMain().get();
        activity.findViewById(R.id.menu_chat).performClick();
        // Idling lets the chat fragment attach and its database listeners deliver before the
        // caller looks at rows.
        TestApp.idle();
        return activity;
    }

    /** Writes a message as another app would, under a new push key, and returns the key. */
    private static String seed(Message message) {
        // Push keys sort in creation order, so messages seeded later sort after earlier ones in
        // the node.
        String key = FirebaseDatabase.getInstance().getReference().push().getKey();
        // The key is also stored inside the message, as the app's own messages carry their id.
        message.setMessageId(key);
        FirebaseDatabase.getInstance().getReference().child("messages").child(key).setValue(message);
        // Idling before returning lets every listener, the app's included, see the write.
        TestApp.idle();
        return key;
    }

    /** What the database holds at the path now, read as any client reads it. */
    private static DataSnapshot read(String path) {
        // The callback runs on the looper, so the snapshot is carried out through a holder; if no
        // callback arrives during the idle, null is returned.
        AtomicReference<DataSnapshot> found = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                found.set(snapshot);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        TestApp.idle();
        return found.get();
    }

    private static Message message(String key) {
        DataSnapshot snapshot = read("messages/" + key);
        // Returns null when nothing is stored under the key, as after an admin delete.
        return snapshot.exists() ? snapshot.getValue(Message.class) : null;
    }

    private static Message lastMessage() {
        Message last = null;
        // Children come back in key order, so the last one is the most recently pushed message.
        for (DataSnapshot child : read("messages").getChildren()) {
            last = child.getValue(Message.class);
        }
        return last;
    }

    private static int childCount(String path) {
        int count = 0;
        // Only direct children are counted, for example one per message or one per online user.
        for (DataSnapshot ignored : read(path).getChildren()) {
            count++;
        }
        return count;
    }

    /** Taps the insert-image icon with storage allowed and hands the uri back as the picker does. */
    private static void pick(MainActivity activity, Uri picked) {
        // Granted so the tap goes straight to the picker.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.imgInsertImage).performClick();
        TestApp.idle();
        // Reading the started intent also removes it, so each pick sees its own intent.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // The result is delivered as the picker would, with RESULT_OK and the chosen uri as data.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** The picture the row of the sent image shows. */
    private static Drawable picture(MainActivity activity) {
        // Works only while a row shows "my slip".
        return ((ImageView) row(activity, "my slip").findViewById(R.id.message_img)).getDrawable();
    }

    /**
     * Writes a real 360x240 PNG image into the cache folder, padded with zeros to padTo bytes, and serves it
     * as the document provider behind the picker would (content:// uri, type from the name).
     */
    private static Uri pickableImage(String name, int padTo) throws Exception {
        // A second call with the same name overwrites the earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect; the blank bitmap still decodes
            // as 360x240.
            Bitmap.createBitmap(360, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Padding only grows the file: setLength extends it with zeros, and the PNG data at the
        // start stays intact.
        if (file.length() < padTo) {
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                raf.setLength(padTo);
            }
        }
        // The provider is created under its authority so the resolver can answer the uri's type.
        Robolectric.buildContentProvider(PickedImageProvider.class).create(PickedImageProvider.AUTHORITY);
        Uri uri = Uri.parse("content://" + PickedImageProvider.AUTHORITY + "/" + name);
        // Each open gets a new stream on the file; a vanished file surfaces as
        // IllegalStateException.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    private static List<StorageReference> uploaded(String uid) {
        // Lists the files stored under chat_images/uid.
        return FirebaseStorage.getInstance().getReference("chat_images").child(uid).listAll().getResult().getItems();
    }

    /** Idles the main looper until the condition holds (Glide decodes on its own threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 seconds, idling the looper each round; the final
        // assert fails the test if the condition never holds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            TestApp.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Two taps 150 ms apart, each 50 ms from down to up, well within the double-tap timeout.
     */
    private static void doubleTap(View row) {
        long t = SystemClock.uptimeMillis();
        touch(row, t, t, MotionEvent.ACTION_DOWN);
        touch(row, t, t + 50, MotionEvent.ACTION_UP);
        touch(row, t + 150, t + 150, MotionEvent.ACTION_DOWN);
        touch(row, t + 150, t + 200, MotionEvent.ACTION_UP);
    }

    private static void longPress(View row) {
        long t = SystemClock.uptimeMillis();
        touch(row, t, t, MotionEvent.ACTION_DOWN);
        // The finger stays down for 1000 ms of looper time, past the long-press timeout, before
        // lifting.
        TestApp.idleFor(1000);
        touch(row, t, t + 1000, MotionEvent.ACTION_UP);
        TestApp.idle();
    }

    private static void touch(View view, long downTime, long eventTime, int action) {
        // Touches at (2, 2) near the row's top-left corner with no meta keys; the event is
        // recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, 2f, 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static RecyclerView list(MainActivity activity) {
        // Finds the chat fragment by tag; requireView throws if that fragment has no view yet.
        return activity.getSupportFragmentManager().findFragmentByTag("CHAT_FRAGMENT").requireView()
                .findViewById(R.id.list_message);
    }

    private static boolean hasRow(MainActivity activity, String messageText) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Compares the whole message text exactly, so partial matches do not count.
            if (messageText.equals(text(list.getChildAt(i), R.id.message_text))) {
                return true;
            }
        }
        return false;
    }

    /** The row on screen whose message text is the given one. */
    private static View row(MainActivity activity, String messageText) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (messageText.equals(text(child, R.id.message_text))) {
                return child;
            }
        }
        // A missing row fails the test with the text that was sought.
        throw new AssertionError("no row shows " + messageText);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The document provider behind the system picker here: it answers the type of a picked
     * content://AUTHORITY/NAME from the name and has no "_data" column, as ACTION_OPEN_DOCUMENT's
     * providers do. Its bytes are registered with the ContentResolver by the test (Robolectric's
     * ParcelFileDescriptor can't open files on this JVM without opening java.io).
     */
    public static class PickedImageProvider extends ContentProvider {

        /**
         * Also forms the uris built by pickableImage.
         */
        static final String AUTHORITY = "com.jalsario.test.documents";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The type is taken from the name's extension: ".png" gives image/png, anything else
            // image/jpeg.
            return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "image/jpeg";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Returns no cursor at all, so the app gets no columns, "_data" included, for the
            // picked uri.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
