/*
 * Runs a public chat screen backed by Firebase Realtime Database. The newest 100 entries under
 * "messages" stream into a RecyclerView through MessageAdapter, and the user sends either text or
 * an image that is first uploaded to Firebase Storage. Lifecycle callbacks drive the shared state:
 * onStart starts the adapter and the empty-list listener and marks the user in "online_users",
 * onResume counts that node, and onStop undoes all of this. The scrolledUp and isPaused flags
 * decide whether new messages scroll the list or reveal a jump-to-bottom button. Picking an image
 * runs through a permission launcher, a document picker, a size check and a Glide preview before
 * onClick uploads it.
 */
package com.jalsario.betSaveSuite;

import static android.content.ContentValues.TAG;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Also serves as the click listener for the send button, and receives name taps from
 * MessageAdapter through onUserClick.
 */
public class ChatFragment extends Fragment implements View.OnClickListener, MessageAdapter.OnUserNameClick {


    /**
     * Live adapter over query. It is started in onStart and stopped in onStop, and observer is
     * registered on it so that inserted messages can trigger scrolling.
     */
    private FirebaseRecyclerAdapter<Message, MessageAdapter.MessageHolder> adapter;
    private FirebaseDatabase database;
    private AppCompatEditText inputEditText;
    private FloatingActionButton btnSend;
    private ProgressBar pgBar, pbSendImg;
    private AdView adView;
    private DatabaseReference onlineUsersRef;
    /**
     * Both listeners are kept as fields so onStop can detach the same instances that were
     * attached. getOnlineUsers replaces the online-users listener on each resume.
     */
    private ValueEventListener onlineUsersEventListener, noMessagesValueEventListener;
    /**
     * Starts at 1, so the activity shows one user before the first count is read from
     * online_users. After that it holds the child count of that node.
     */
    private int onlineUsers = 1;
    /**
     * Any upward scroll sets scrolledUp. It is cleared when the list rests at the bottom or when
     * the jump button is tapped. isPaused is true from onPause until the next completed layout,
     * and while it is true inserted messages neither scroll the list nor show the button.
     */
    private boolean scrolledUp = false, isPaused = false;
    private RecyclerView.AdapterDataObserver observer;
    private RecyclerView.OnScrollListener onScrollListener;
    private String userId;
    private RecyclerView recyclerView;
    private FirebaseAuth auth;
    private FirebaseUser user;
    /**
     * Holds the masked display name, or a Guest name with a millisecond timestamp when masking
     * leaves it empty. It is stored as the sender name on every message this fragment writes.
     */
    private String userName = "";
    private LinearLayout linearChatSend;
    private ActivityResultLauncher<String> requestPermissionLauncher;
    private Query query;
    private Bundle recyclerViewSavedState;
    private ActivityResultLauncher<Intent> activityResultLauncher;
    /**
     * The picked image that passed the size check. onClick uploads it while removeImg is visible,
     * since that marks a loaded preview.
     */
    private Uri mImageUri;
    private Parcelable listState;
    private AppCompatImageView insertImg, removeImg, sendImg;
    private static final int STORAGE_WRITE_PERMISSION = 2;
    private TextView noMessagesPrompt;
    /**
     * Appears when messages arrive while the user is scrolled up; tapping it scrolls to the last
     * item.
     */
    private AppCompatButton btnScrollToBottom;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view;
        // Both the layout choice and the ad setup below depend on the activity's ad flag. Only the
        // ad layout is looked up for adViewChat.
        if(getActivity() != null && ((MainActivity)getActivity()).isDisplayAds()){
            view = inflater.inflate(R.layout.fragment_chat, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_chat_no_ads, container, false);
        }

        if(getActivity() != null && ((MainActivity)getActivity()).isDisplayAds()){

            adView = view.findViewById(R.id.adViewChat);
            Bundle extras = new Bundle();
            // Every ad request, including the retries below, carries the same "rdp" extra set to
            // 1.
            extras.putInt("rdp", 1);
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            adView.loadAd(adRequest);

            // Both a failed load and a closed ad immediately issue a new identical request, so the
            // banner keeps reloading.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    Bundle extras = new Bundle();
                    extras.putInt("rdp", 1);

                    AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                    adView.loadAd(adRequest);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {

                    Bundle extras = new Bundle();
                    extras.putInt("rdp", 1);
                    AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                    adView.loadAd(adRequest);
                }
            });
        }

        btnSend = view.findViewById(R.id.chatSendFab);
        btnSend.setOnClickListener(this);
        inputEditText = view.findViewById(R.id.user_message);
        pgBar = view.findViewById(R.id.loader);
        pbSendImg = view.findViewById(R.id.pbSendChatImg);
        insertImg = view.findViewById(R.id.imgInsertImage);
        removeImg = view.findViewById(R.id.imgRemoveImage);
        sendImg = view.findViewById(R.id.imgSendImage);
        noMessagesPrompt = view.findViewById(R.id.tvNoMessages);
        btnScrollToBottom = view.findViewById(R.id.btnNewMessages);
        linearChatSend = view.findViewById(R.id.linearLayoutChatSend);
        recyclerView = view.findViewById(R.id.list_message);
        auth = FirebaseAuth.getInstance();
        // Everything below reads getUid and getDisplayName from this user, so the code expects a
        // signed-in user at this point.
        user = auth.getCurrentUser();
        Log.i("MainActivity", " this is onCreate: " + user);
        // Launchers are registered during view creation, before the fragment starts, as
        // registerForActivityResult requires.
        declareActivityResult();

        userId = user.getUid();

        // Replaces the middle of the display name with stars, so the result is one character
        // shorter than the name. An even length L gets L/2 - 1 stars and an odd length gets L/2.
        // For example, abcdefghij (10) gets 4 stars and a target of 9, so abbreviateMiddle keeps 3
        // leading and 2 trailing letters: abc****ij. abcdefg (7) gives ab***g. Names of 1 to 3
        // letters come back unchanged, because abbreviateMiddle returns the input when the stars
        // are empty or the target is too short for them.
        if (user.getDisplayName() != null) {
            String stars = StringUtils.substring(
                    "**************************************************", 0, user.getDisplayName().length() % 2 == 0 ? user.getDisplayName().length() / 2 - 1 : user.getDisplayName().length() / 2);
            userName = StringUtils.abbreviateMiddle(user.getDisplayName(), stars, user.getDisplayName().length() - 1);
        }
        // An empty display name lands here, because abbreviateMiddle returns the empty input
        // unchanged. A Guest name built from the current time in milliseconds replaces it.
        if (userName == null || userName.isEmpty()) {

            userName = "Guest" + Calendar.getInstance().getTimeInMillis();
        }

        database = FirebaseDatabase.getInstance();
        // Only the newest 100 entries under messages are synced. The same query feeds both the
        // adapter and the empty-list listener.
        query = database.getReference()
                .child("messages").limitToLast(100);

        // Runs on every change to the query result. It passes true to changeChatBadge only when
        // the fragment is not added or not visible. It hides the loader in both branches and shows
        // the no-messages text when the query holds no data.
        noMessagesValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (getActivity() != null)
                    ((MainActivity) getActivity()).changeChatBadge(!isAdded() || !isVisible());

                if (dataSnapshot.exists()) {
                    pgBar.setVisibility(View.GONE);
                    noMessagesPrompt.setVisibility(View.GONE);
                } else {
                    pgBar.setVisibility(View.GONE);
                    noMessagesPrompt.setVisibility(View.VISIBLE);
                }

            }

            // A cancelled query leaves the loader and the prompt as they are.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        FirebaseRecyclerOptions<Message> options = new FirebaseRecyclerOptions.Builder<Message>().setQuery(query, Message.class).build();

        adapter = new MessageAdapter(options, userId, getActivity(), this);
        // PREVENT_WHEN_EMPTY holds back scroll-state restoration until the adapter has items,
        // because messages arrive asynchronously after the first layout.
        adapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY);
        observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Insertions that arrive between onPause and the next completed layout are ignored
                // for scrolling purposes.
                if (isPaused) {
                    return;
                }

                // While the user reads older messages, new ones only reveal the jump button,
                // fading it in once. Otherwise the list follows to the newest item. The scroll is
                // posted so it runs after the adapter has applied the insertion.
                if (scrolledUp) {
                    if (btnScrollToBottom.getVisibility() == View.GONE) {
                        btnScrollToBottom.setVisibility(View.VISIBLE);
                        if(isAdded()){
                            Animation in_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_anim);
                            btnScrollToBottom.startAnimation(in_anim);
                        }
                    }
                } else {
                    recyclerView.post(() -> recyclerView.scrollToPosition(adapter.getItemCount() - 1));
                }

            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
            }


        };

        // With setStackFromEnd below, the list is anchored to its bottom, so a short conversation
        // sits against the input bar.
        LinearLayoutManager llManager = new LinearLayoutManager(getActivity()) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                // The layout pass only logs an IndexOutOfBoundsException instead of
                // propagating it.
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    Log.e("TAG", e.toString());
                }
            }

            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }

            // Completing a layout pass clears isPaused, so auto-scroll on new messages resumes
            // once the list has been laid out again after onPause.
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                isPaused = false;
            }

        };
        recyclerView.setLayoutManager(llManager);
        llManager.setStackFromEnd(true);
        recyclerView.setAdapter(adapter);
        // Change animations are off, so items updated in place, such as a message whose messageId
        // field is written after it was added, redraw without a cross-fade.
        if (recyclerView.getItemAnimator() != null) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // Without this registration, neither auto-scroll nor the jump button would react to
        // incoming messages.
        if (adapter != null && observer != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button appears as soon as there is any text, even spaces only. On empty
                // text it hides only when no image preview is pending, since a visible removeImg
                // means the button is still needed to send the image.
                if (inputEditText.getText() != null && !inputEditText.getText().toString().isEmpty()) {
                    if (btnSend.getVisibility() != View.VISIBLE) {
                        btnSend.setVisibility(View.VISIBLE);
                        if(isAdded()){
                            btnSend.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right));
                        }
                    }

                } else {
                    if (btnSend.getVisibility() == View.VISIBLE && removeImg.getVisibility() != View.VISIBLE) {
                        btnSend.setVisibility(View.GONE);
                        if(isAdded()) {
                            btnSend.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right));
                        }
                    }
                }

                // A text of 500 or more characters, typed or pasted, is cut to its first 499.
                if (s.length() >= 500 && inputEditText.getText() != null) {
                    inputEditText.setText(StringUtils.substring(inputEditText.getText().toString(), 0, 499));
                    // Moves the cursor to the end so typing continues after the cut. The setText
                    // call re-enters this watcher with 499 characters, which is below the limit,
                    // so it cuts only once.
                    inputEditText.setSelection(inputEditText.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnScrollToBottom.setOnClickListener(v -> {
            // Clears scrolledUp together with hiding the button, so the next incoming message
            // scrolls the list again.
            recyclerView.post(() -> recyclerView.scrollToPosition(adapter.getItemCount() - 1));
            if (btnScrollToBottom.getVisibility() == View.VISIBLE) {
                btnScrollToBottom.setVisibility(View.GONE);
                scrolledUp = false;
            }
        });


        onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false when the last item is fully in view. Coming to
                // rest there ends the scrolled-up state.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (btnScrollToBottom.getVisibility() == View.VISIBLE)
                        btnScrollToBottom.setVisibility(View.GONE);
                    scrolledUp = false;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any upward movement (dy below zero) marks the user as reading older messages.
                // Scrolling down does not clear the flag; only resting at the bottom does.
                if (getActivity() != null && dy < 0) {
                    scrolledUp = true;

                }
            }
        };


        recyclerView.addOnScrollListener(onScrollListener);
        insertImg.setOnClickListener(v -> {
            if (getActivity() != null) {
                // Starts the chain: permission check, document picker, result callback, then
                // preview.
                requestWritePermission();

            }
        });
        removeImg.setOnClickListener(v -> {

            // Resetting the preview icon and hiding removeImg cancels the pending image, because
            // onClick checks removeImg. mImageUri itself is left as it is.
            insertImg.setImageResource(R.drawable.ic_baseline_insert_photo_24_chat);
            removeImg.setVisibility(View.GONE);
            if (inputEditText.getText() != null && inputEditText.getText().toString().isEmpty()) {
                btnSend.setVisibility(View.GONE);
                if(isAdded()) {
                    btnSend.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right));
                }
            }
        });

        // Reports the starting count of 1 before any online_users data has been read.
        if (getActivity() != null)
            ((MainActivity) getActivity()).setOnlineUsers(onlineUsers);
        return view;
    }


    @Override
    public void onPause() {
        super.onPause();

        // Keeps the observer from scrolling or showing the button until the next layout completes.
        isPaused = true;
        // A fresh Bundle receives the layout manager state under CHAT_RECYCLER_STATE on each
        // pause.
        recyclerViewSavedState = new Bundle();
        if (recyclerView.getLayoutManager() != null) {
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
            recyclerViewSavedState.putParcelable("CHAT_RECYCLER_STATE", listState);
        }
    }


    /**
     * Maps the content resolver's MIME type for the Uri to an extension, for example image/png to
     * png. The result is null when MimeTypeMap does not know the type. It is used in both the
     * storage path and the stored file name.
     */
    private String getFilesExtension(Uri uri) {
        ContentResolver cr = requireActivity().getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(cr.getType(uri));
    }

    //Uploading helper function
    private void imgUploader(Uri uri) {

        // push().getKey() creates a unique key on the client without writing anything. The key
        // names the stored file, so each upload gets its own object.
        String imageId = database.getReference().push().getKey();
        String message = "";
        // Text typed next to the image becomes the caption. It is read and the field is cleared
        // before the asynchronous upload starts.
        if (inputEditText.getText() != null && !inputEditText.getText().toString().trim().isEmpty()) {
            message = inputEditText.getText().toString();
            inputEditText.setText("");
        }
        StorageReference refStorage;
        if (imageId != null) {
            removeImg.setVisibility(View.GONE);
            // The field is empty here unless it held only spaces, so the send button normally
            // slides out while the upload runs.
            if (inputEditText.getText() != null && inputEditText.getText().toString().isEmpty()) {
                btnSend.setVisibility(View.GONE);
                if(isAdded()) {
                    btnSend.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right));
                }
            }
            pbSendImg.setVisibility(View.VISIBLE);
            // Files go to chat_images/<userId>/<imageId>.<extension>, which gives each user a
            // separate folder.
            refStorage = FirebaseStorage.getInstance().getReference("chat_images").child(userId).child(imageId + "." + getFilesExtension(uri));

            // adding listeners on upload
            // or failure of image
            String finalMessage = message;
            // Three asynchronous steps run in order: upload the file, fetch its download URL, then
            // write the message with that URL and the file name. A failure at any step resets the
            // picker icon, hides the progress bar and shows a toast.
            refStorage.putFile(uri).addOnSuccessListener(
                            taskSnapshot -> {
                                refStorage.getDownloadUrl().addOnSuccessListener(uri3 -> {
                                    // The message gets its own push key, separate from imageId.
                                    // After the write succeeds, the key is copied into the
                                    // message's messageId field with updateChildren.
                                    String messageId = database.getReference().push().getKey();
                                    if (messageId != null) {
                                        database.getReference().child("messages").child(messageId).setValue(new Message(userName, finalMessage, userId, uri3.toString(), imageId + "." + getFilesExtension(uri), 0L, null)).
                                                addOnSuccessListener(aVoid -> {
                                                    Map<String, Object> snapshot = new HashMap<>();
                                                    snapshot.put("messageId", messageId);
                                                    database.getReference().child("messages").child(messageId).updateChildren(snapshot);

                                                    insertImg.setImageResource(R.drawable.ic_baseline_insert_photo_24_chat);
                                                    pbSendImg.setVisibility(View.GONE);
                                                }).addOnFailureListener(this::onImageSendFailed);
                                    }
                                }).addOnFailureListener(this::onImageSendFailed);
                                // Image uploaded successfully

                            })

                    .addOnFailureListener(e -> {

                        // Error, Image not uploaded
                        insertImg.setImageResource(R.drawable.ic_baseline_insert_photo_24_chat);
                        pbSendImg.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), getString(R.string.error_occurred_try_again), Toast.LENGTH_LONG).show();
                        Log.i("UPLOAD_PHOTO_CHAT", e.toString());
                    });
        }
    }


    /**
     * Shared failure handler for the download-URL and database-write steps. It matches the
     * handling of a failed upload.
     */
    private void onImageSendFailed(Exception e) {
        insertImg.setImageResource(R.drawable.ic_baseline_insert_photo_24_chat);
        pbSendImg.setVisibility(View.GONE);
        Toast.makeText(getActivity(), getString(R.string.error_occurred_try_again), Toast.LENGTH_LONG).show();
        Log.i("UPLOAD_PHOTO_CHAT", e.toString());
    }


    public void requestWritePermission() {
        // From Android 13 (TIRAMISU) onward, the picker opens without WRITE_EXTERNAL_STORAGE. On
        // older versions it opens directly if the permission is already granted; otherwise the
        // permission launcher decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openSelectPhotoDialog();
        } else {
            // A refusal from the launcher shows the explanation dialog.
            requestPermissionLauncher.launch(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }


    private void openSelectPhotoDialog() {
        String[] mimeTypes = {"image/jpg", "image/jpeg", "image/png"};

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

        activityResultLauncher.launch(intent);
    }

    private void declareActivityResult() {
        // Handles the permission result. Granting opens the picker; refusing shows a cancelable
        // dialog whose OK button only closes it.
        requestPermissionLauncher =
                registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                    if (isGranted) {
                        openSelectPhotoDialog();
                    } else {
                        // Explain that the storage permission is needed
                        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                        builder.setCancelable(true);
                        builder.setTitle(R.string.storage_permission_needed);
                        builder.setMessage(R.string.ask_user_to_enable_storage);
                        builder.setPositiveButton("OK", (dialog, id) -> dialog.cancel());
                        // Set other dialog properties
                        builder.setIcon(R.drawable.ic_baseline_info_24);
                        // Create the AlertDialog
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        // getButton returns the positive button only once the dialog is shown, so
                        // the colour is set after show.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                    }
                });

        // Handles the picker result. The chosen Uri is resolved to a file path to measure its
        // size, rejected at 2 MB or more, and otherwise previewed into insertImg.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // There are no request codes
                        if (result.getData() != null) {

                            mImageUri = result.getData().getData();

                            File imgFile;

                            try {
                                // Any failure while resolving the path, including a null path
                                // passed to the File constructor, is caught and ends the flow with
                                // a toast.
                                imgFile = new File(RealPathUtil.getRealPath(getActivity(), mImageUri));
                            } catch (Exception ex) {
                                Toast.makeText(getActivity(), R.string.error_occurred_try_again, Toast.LENGTH_SHORT).show();
                                Log.i("CHAT_INSERT_IMG", ex.toString());
                                return;
                            }

                            // Size is counted in whole kilobytes, rounded down. For example,
                            // 2,097,151 bytes gives 2047 and passes, while 2,097,152 bytes gives
                            // 2048 and is rejected. A file whose length cannot be read reports 0
                            // and passes.
                            long size = imgFile.length() / 1024;
                            if (size >= 2 * 1024) { // 2 MB
                                mImageUri = null;
                                Toast.makeText(getActivity(), R.string.too_large_image, Toast.LENGTH_SHORT).show();
                            } else {
                                if (getActivity() != null)
                                    GlideApp.with(getActivity()).load(mImageUri).diskCacheStrategy(DiskCacheStrategy.NONE).listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            Toast.makeText(getActivity(), getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
                                            if (removeImg.getVisibility() == View.VISIBLE) {
                                                removeImg.setVisibility(View.GONE);
                                            }

                                            if (btnSend.getVisibility() == View.VISIBLE) {
                                                btnSend.setVisibility(View.GONE);
                                                if(isAdded()) {
                                                    btnSend.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right));
                                                }
                                            }
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            if (removeImg.getVisibility() != View.VISIBLE) {
                                                removeImg.setVisibility(View.VISIBLE);
                                            }

                                            if (btnSend.getVisibility() != View.VISIBLE) {
                                                btnSend.setVisibility(View.VISIBLE);
                                                if(isAdded()) {
                                                    btnSend.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right));
                                                }
                                            }
                                            return false;
                                        }
                                    }).error(R.drawable.ic_baseline_insert_photo_24_chat).centerCrop().into(insertImg);
                            }
                        }
                    }
                });
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment closes the soft keyboard through this view's window token; showing
        // it again does nothing.
        if (hidden) {
            if (getContext() == null || getView() == null)
                return;
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        // A visible removeImg means an image preview is pending, so any click sends the image,
        // with the current text as caption, instead of a text message. The upload is posted to the
        // main-thread queue rather than run inside the click.
        if (removeImg.getVisibility() == View.VISIBLE) { // Clicked the send image button
            new Handler().post(() -> imgUploader(mImageUri));
            return;
        }
        if (v.getId() == R.id.chatSendFab && inputEditText.getText() != null) {
            // Sent text is trimmed, and text made only of whitespace is not sent at all.
            String data = inputEditText.getText().toString().trim();

            if (TextUtils.isEmpty(data)) {
                return;
            }

            // Uses the same two-step write as images: the full message under a new push key, then
            // messageId added once that write succeeds. The input is cleared right away without
            // waiting for the write.
            String messageId = database.getReference().push().getKey();
            if (messageId != null) {
                database.getReference().child("messages").child(messageId).setValue(new Message(userName, data, userId, 0L, null)).
                        addOnSuccessListener(aVoid -> {
                            Map<String, Object> snapshot = new HashMap<>();
                            snapshot.put("messageId", messageId);
                            database.getReference().child("messages").child(messageId).updateChildren(snapshot);
                        });

            }


            inputEditText.setText("");
        }
    }


    private void getOnlineUsers() {
        // Removes any earlier listener before attaching a new one, so repeated resumes leave a
        // single active listener.
        if (onlineUsersRef != null && onlineUsersEventListener != null) {
            onlineUsersRef.removeEventListener(onlineUsersEventListener);
        }
        onlineUsersRef = FirebaseDatabase.getInstance().getReference().child("online_users");
        onlineUsersEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The count is the number of direct children of online_users, one per user id that
                // setUserOnline writes.
                int count = 0;
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    count++;
                }
                onlineUsers = count;
                if (getActivity() != null)
                    ((MainActivity) getActivity()).setOnlineUsers(onlineUsers);
                Log.d(TAG, "count:" + count);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.d(TAG, error.getMessage());
            }
        };
        onlineUsersRef.addValueEventListener(onlineUsersEventListener);
    }

    private void setUserOnline(boolean isOnline) {
        String uid = "";
        if (FirebaseAuth.getInstance().getCurrentUser() != null)
            uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // Registers a server-side removal of this user's entry that runs when the connection
        // drops, so a closed app does not leave the user listed. It then writes "online" or
        // removes the entry directly.
        FirebaseDatabase.getInstance().getReference().
                child("online_users").child(uid).onDisconnect().removeValue();
        if (isOnline) {
            FirebaseDatabase.getInstance().getReference().
                    child("online_users").child(uid).setValue("online");
        } else {
            FirebaseDatabase.getInstance().getReference().
                    child("online_users").child(uid).removeValue();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marking the user online is deferred to a posted task. The adapter and the empty-list
        // listener sync messages from here until onStop.
        new Handler().post(() -> setUserOnline(true));

        if (adapter != null)
            adapter.startListening();
        if (noMessagesValueEventListener != null)
            query.addValueEventListener(noMessagesValueEventListener);

        // changeChatBadge receives false each time the chat enters the started state.
        if (getActivity() != null)
            ((MainActivity) getActivity()).changeChatBadge(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() != null){
            ((MainActivity)getActivity()).enableBottomMenuItems(true);
        }
        // The online-users listener is attached again on every resume. getOnlineUsers removes the
        // previous one first.
        new Handler().post(() -> getOnlineUsers());
    }

    @Override
    public void onStop() {
        super.onStop();

        // Undoes onStart and onResume: removes the user's online entry, detaches both value
        // listeners and stops the adapter. onlineUsersRef is assigned whenever
        // onlineUsersEventListener is, so one null check covers both.
        new Handler().post(() -> setUserOnline(false));
        if (onlineUsersEventListener != null) {
            onlineUsersRef.removeEventListener(onlineUsersEventListener);
        }
        if (noMessagesValueEventListener != null) {
            query.removeEventListener(noMessagesValueEventListener);
        }
        if (adapter != null)
            adapter.stopListening();
    }

    @Override
    public void onUserClick(String userName) {
        // MessageAdapter passes a sender's name here. The whole input is replaced with "@name "
        // and the cursor is placed at the end so the reply can be typed straight after.
        String name = "@" + userName + " ";
        inputEditText.setText(name);
        inputEditText.requestFocus();
        if(inputEditText.getText() != null && !inputEditText.getText().toString().isEmpty()) {
            inputEditText.setSelection(inputEditText.getText().toString().length());
        }
    }

    @Override
    public void onDestroyView() {
        // adView is assigned only when ads are displayed, hence the null check. It is destroyed
        // before the view itself goes away.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroyView();
    }
}
