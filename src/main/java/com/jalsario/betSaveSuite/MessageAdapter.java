/*
 * Binds a live Firebase list of chat messages to RecyclerView rows, choosing an incoming or
 * outgoing layout by whether the sender is the current user. Each bind fills the row from its
 * Message model and loads any attached image through Glide. It also wires the row's gestures:
 * tapping the like area or double-tapping the row toggles the current user's like in the database,
 * a long press shows or hides the delete icon for admins, and tapping another sender's name
 * reports it through OnUserNameClick. A like toggle reads the messages node once, then writes the
 * count and the likers list in two steps, keeping the like area disabled until they settle.
 */
package com.jalsario.betSaveSuite;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class MessageAdapter extends FirebaseRecyclerAdapter<Message, MessageAdapter.MessageHolder> {


    private final String TAG ="MessageAdapter";
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder; their values
     * only need to differ.
     */
    private final int MESSAGE_IN_VIEW_TYPE = 1;
    private final int MESSAGE_OUT_VIEW_TYPE = 2;


    /**
     * Id of the signed-in user. Rows whose sender id equals it are own messages: they get the
     * outgoing layout, and likes and name taps on them are ignored.
     */
    String userId;
    /**
     * Used for Glide requests, color and string resources, toasts, animations and the gesture
     * detector.
     */
    Context context;
    /**
     * Receives the displayed sender name when another user's name is tapped; it is called without
     * a null check.
     */
    private OnUserNameClick onUserNameClick;


    /**
     * Initialize a {@link FirebaseRecyclerAdapter} that uses the {@link FirebaseRecyclerOptions}
     * given.
     */
    public MessageAdapter(@NonNull FirebaseRecyclerOptions<Message> options, String id, Context context, OnUserNameClick onUserNameClick) {
        super(options);

        this.userId=id;
        this.context=context;
        this.onUserNameClick = onUserNameClick;
    }


    @Override
    public int getItemViewType(int position) {

        // A message with no sender id gets the incoming layout, because only an exact,
        // case-sensitive match marks a message as outgoing.
        if (getItem(position).getMessageUserId()!=null && getItem(position).getMessageUserId().equals(userId)) {

            return MESSAGE_OUT_VIEW_TYPE;

        } else {

            return MESSAGE_IN_VIEW_TYPE;
        }

    }



    /**
     * Takes milliseconds since the epoch, the unit Date(long) expects; for example 0 is midnight
     * UTC on 1 January 1970.
     */
    public Date dateFromUTC(long dateUTC){

        // The time is returned unshifted; formatting in the default zone applies the local
        // offset for that moment.
        return new Date( dateUTC);
    }



    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = null;

        // Only the two values from getItemViewType arrive here. Each one picks its layout, which
        // is inflated without attaching so the RecyclerView can add it itself.
        switch (viewType) {

            case MESSAGE_IN_VIEW_TYPE:

                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.message_item_in, parent, false);

                break;

            case MESSAGE_OUT_VIEW_TYPE:

                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.message_item_out, parent, false);

                break;

        }
        return new MessageHolder(v);
    }


    /**
     * Loads url into imageView, caching both the source and the resized image on disk, and shows a
     * placeholder while the request runs. A null or empty url instead clears the view, cancelling
     * any request still pending for it so a recycled row does not receive another message's image.
     */
    private void loadImg(ImageView imageView,String url) {
        if (url != null && !url.isEmpty()) {
            GlideApp
                    .with(context)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_photo_black_24dp)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // On failure the fallback chat icon is set, and returning false lets
                            // Glide still run its own failure handling on the target.
                            imageView.setImageResource(R.drawable.ic_baseline_insert_photo_24_chat);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false leaves the display of the loaded drawable to Glide.
                            return false;
                        }
                    })
                    .fitCenter()
                    .into(imageView);


        } else {
            GlideApp
                    .with(context)
                    .clear(imageView);
        }
    }

    @Override
    protected void onBindViewHolder(@NonNull MessageHolder holder, int position, @NonNull final Message model) {


        final TextView mText = holder.mText;
        final TextView mUsername = holder.mUsername;
        final TextView mTime = holder.mTime;
        final TextView mLikesCount = holder.mLikesCount;
        final ImageView imgLikes=holder.imgLikes;
        final LinearLayout linearLikes=holder.linearLikes;
        final ImageView messageImg = holder.messageImg;
        final ImageView imgAdminDel = holder.imgAdminDel;



        // Rows are recycled, so state left by an earlier binding is reset here: a delete icon
        // revealed by a long press is hidden again, and a like area disabled by a pending write is
        // enabled.
        imgAdminDel.setVisibility(View.GONE);
        linearLikes.setEnabled(true);

        // Messages from this one fixed user id show a host label in a different color instead of
        // their stored name; the comparison ignores case.
        if (model.getMessageUserId()!=null && model.getMessageUserId().equalsIgnoreCase("aMgLvFJvtfetitdnbpxzsxc5p6l2")) {//admin id


            mUsername.setTextColor(context.getResources().getColor(R.color.yellow));
            mUsername.setText("ChatHost\uFE0F");
        }else{
            mUsername.setTextColor(context.getResources().getColor(R.color.chat_green));
            mUsername.setText(model.getMessageUser());
        }


        // The text view is shown only for non-null, non-empty text, so image-only messages take up
        // no text space.
        if (model.getMessageText()!=null){
            if (model.getMessageText().isEmpty()){
                mText.setVisibility(View.GONE);

            }else{
                mText.setVisibility(View.VISIBLE);
                mText.setText(model.getMessageText());

            }
        }else{
            mText.setVisibility(View.GONE);
        }


        // An image is shown only when the message has a sender id and a non-empty url. Otherwise
        // the view is hidden and Glide is not called.
        if(model.getMessageUserId()!=null && model.getImgUrl() != null && !model.getImgUrl().isEmpty()){
            messageImg.setVisibility(View.VISIBLE);
            loadImg(messageImg,model.getImgUrl());
        }else{
            messageImg.setVisibility(View.GONE);
        }

            // A new formatter is made on each bind; for a time of 14:07 on 5 March in the device
            // zone it prints 05/03 (14:07).
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd/MM (HH:mm)", Locale.getDefault());
            simpleDateFormat2.setTimeZone(TimeZone.getDefault());
            mTime.setText(simpleDateFormat2.format(dateFromUTC(model.getMessageTime())));



        // The count comes from the stored count field, not from the size of the likers list.
        mLikesCount.setText(String.valueOf(model.getMessageLikesCount()));

        if (model.getMessageLikes()!=null) {


            // The filled heart marks messages the current user has liked; a missing list counts as
            // not liked.
            if (model.getMessageLikes().contains(userId)) {
                imgLikes.setImageResource(R.drawable.ic_baseline_favorite_24);

            } else {
                imgLikes.setImageResource(R.drawable.ic_baseline_favorite_border_24);

            }

        }else {
            imgLikes.setImageResource(R.drawable.ic_baseline_favorite_border_24);

        }


        // The detector is built on each bind so that its callbacks capture this row's model and
        // views.
        GestureDetector gd = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){

            public boolean onDown(MotionEvent e)
            {
                // Claiming the down event lets the detector go on to report long presses and
                // double taps for this gesture.
                return true;
            }

            public void onLongPress(MotionEvent e) {

                super.onLongPress(e);

                // For admins only, a long press toggles the delete icon, sliding it in when it is
                // hidden and out when it is shown.
                if (MainActivity.isAdmin) {

                    if(imgAdminDel.getVisibility()!=View.VISIBLE){
                        imgAdminDel.setVisibility(View.VISIBLE);

                        //slide from right
                        Animation rightSwipe = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
                        imgAdminDel.startAnimation(rightSwipe);
                    }else{
                        if(imgAdminDel.getVisibility()==View.VISIBLE){
                            imgAdminDel.setVisibility(View.GONE);

                            //slide to right
                            Animation rightSlide = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
                            imgAdminDel.startAnimation(rightSlide);
                        }
                    }
                }
            }

            public boolean onDoubleTap(MotionEvent event)
            {
                //If user double taps the text , function handled the same as clicking the like button


                //if the clicked message is the current user's own, nothing is done
                // The row's bound message, not the bound position: the list may have moved
                // since without binding this row again. Own messages cannot be liked.
                if (model.getMessageUserId() != null && model.getMessageUserId().equals(userId)) {
                    return false;
                }

                // Blocks repeat likes while the writes below run. It is re-enabled when the
                // writes finish or fail, or when the read fails or finds no message.
                linearLikes.setEnabled(false);

                // Reads the whole messages node once and scans it for the child whose key matches
                // this message's id, ignoring case.
                final DatabaseReference mMessageDb = FirebaseDatabase.getInstance().getReference().child("messages");
                mMessageDb.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        boolean found = false;
                        for (final DataSnapshot ds : snapshot.getChildren()) {
                            if (ds.exists() && ds.getKey()!= null&&ds.getKey().equalsIgnoreCase(model.getMessageId())) {
                                found = true;

                                final Message message = ds.getValue(Message.class);

                                // If the likers list exists, the user is toggled in it. If there
                                // is no list, or the child did not map to a Message, a new list
                                // holding only this user is started with a count of 1.
                                if (message != null && message.getMessageLikes()!=null) {
                                    final ArrayList<String> likes = message.getMessageLikes();

                                    if (likes!=null) {
                                        // Already liked: the count is lowered first, and only
                                        // after that write succeeds is the list written without
                                        // the user. For example, count 4 with likers [a, b, c] and
                                        // user c becomes 3 and [a, b].
                                        if (likes.contains(userId)) {

                                            final Map<String, Object> postValues = new HashMap<>();
                                            postValues.put("messageLikesCount", message.getMessageLikesCount() - 1);

                                            // If the count write fails, the list is left as it was
                                            // and the like area is enabled again. After the list
                                            // write, it is enabled again whatever the outcome.
                                            mMessageDb.child(ds.getKey())
                                                    .updateChildren(postValues).addOnFailureListener(e -> linearLikes.setEnabled(true)).addOnSuccessListener(command -> {

                                                likes.remove(userId);

                                                Map<String, Object> postValues1 = new HashMap<>();
                                                postValues1.put("messageLikes", likes);
                                                mMessageDb.child(ds.getKey())
                                                        .updateChildren(postValues1)
                                                        .addOnCompleteListener(command1 -> {

                                                            linearLikes.setEnabled(true);

                                                        });
                                            });



                                        } else {

                                            // Not yet liked: the same two steps run the other way,
                                            // so count 2 with [a, b] and user c becomes 3 and [a,
                                            // b, c].
                                            final Map<String, Object> postValues = new HashMap<>();
                                            postValues.put("messageLikesCount", message.getMessageLikesCount() + 1);

                                            mMessageDb.child(ds.getKey())
                                                    .updateChildren(postValues).addOnFailureListener(e -> linearLikes.setEnabled(true)).addOnSuccessListener(command -> {

                                                likes.add(userId);

                                                Map<String, Object> postValues1 = new HashMap<>();
                                                postValues1.put("messageLikes", likes);
                                                mMessageDb.child(ds.getKey())
                                                        .updateChildren(postValues1)
                                                        .addOnCompleteListener(command1 -> {

                                                            linearLikes.setEnabled(true);

                                                        });
                                            });

                                        }
                                    }
                                }else {
                                    // No likers yet: the count is set to 1 rather than
                                    // incremented, and then the list is written as [userId].
                                    final ArrayList<String> likes = new ArrayList<>();

                                    final Map<String, Object> postValues = new HashMap<>();
                                    postValues.put("messageLikesCount", 1);

                                    mMessageDb.child(ds.getKey())
                                            .updateChildren(postValues).addOnFailureListener(e -> linearLikes.setEnabled(true)).addOnSuccessListener(command -> {

                                        likes.add(userId);

                                        Map<String, Object> postValues1 = new HashMap<>();
                                        postValues1.put("messageLikes", likes);
                                        mMessageDb.child(ds.getKey())
                                                .updateChildren(postValues1)
                                                .addOnCompleteListener(command1 -> {

                                                    linearLikes.setEnabled(true);

                                                });
                                    });
                                }
                            }
                        }//end for
                        // If no child matched, for example because the message was deleted in the
                        // meantime, nothing is written, so the like area is enabled again here.
                        if (!found) {
                            linearLikes.setEnabled(true);
                        }
                    }//end onDataChange

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // A failed or denied read writes nothing; the user is told and can try
                        // again.
                        linearLikes.setEnabled(true);
                        Toast.makeText(context, context.getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
                    }
                });

                // Consumes the double tap, even while the read is still running.
                return true;
            }
        });


        // The click listener is attached only for admins. It deletes this message's node by id,
        // and the row disappears when FirebaseUI sees the removal.
        if (MainActivity.isAdmin) {
            imgAdminDel.setOnClickListener(v -> {
                FirebaseDatabase.getInstance().getReference().child("messages")
                        .child(model.getMessageId())
                        .removeValue()
                        .addOnCompleteListener(command -> {
                            // Only failure is reported; on success the row goes away along with
                            // the data.
                            if (!command.isSuccessful()) {
                                Toast.makeText(context, context.getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
                            }
                        });
            });
        }



        // Tapping another user's name passes the displayed text to the callback; own names and
        // empty text are ignored. For messages from the host id this text is the host label, not
        // the stored name.
        mUsername.setOnClickListener(v->{
            //if the clicked message is the current user's own, nothing is done
            if (model.getMessageUserId() != null && model.getMessageUserId().equals(userId)) {
                return;
            }
            if (mUsername.getText()!=null && !mUsername.getText().toString().isEmpty()){

                onUserNameClick.onUserClick(mUsername.getText().toString());

            }
        });

        // Every touch on the row goes to this row's detector, and the detector's result decides
        // whether the event is consumed.
        holder.itemView.setOnTouchListener((v,event)->gd.onTouchEvent(event));


        // The like area toggles the like in the same way as a double tap on the row.
        linearLikes.setOnClickListener(v -> {

            //if the clicked message is the current user's own, nothing is done
            if (model.getMessageUserId() != null && model.getMessageUserId().equals(userId)) {
                return;
            }

            // The like area stays disabled until the writes below finish or fail, or until the
            // read fails or finds no message, so repeated taps cannot start overlapping toggles.
            linearLikes.setEnabled(false);

            final DatabaseReference mMessageDb = FirebaseDatabase.getInstance().getReference().child("messages");
            mMessageDb.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    boolean found = false;
                    for (final DataSnapshot ds : snapshot.getChildren()) {
                        if (ds.exists() && ds.getKey()!= null&&ds.getKey().equalsIgnoreCase(model.getMessageId())) {
                            found = true;

                            final Message message = ds.getValue(Message.class);

                            if (message != null && message.getMessageLikes()!=null) {
                                final ArrayList<String> likes = message.getMessageLikes();

                                if (likes!=null) {
                                    if (likes.contains(userId)) {

                                        final Map<String, Object> postValues = new HashMap<>();
                                        postValues.put("messageLikesCount", message.getMessageLikesCount() - 1);

                                        mMessageDb.child(ds.getKey())
                                                .updateChildren(postValues).addOnFailureListener(e -> linearLikes.setEnabled(true)).addOnSuccessListener(command -> {

                                            likes.remove(userId);

                                            Map<String, Object> postValues1 = new HashMap<>();
                                            postValues1.put("messageLikes", likes);
                                            mMessageDb.child(ds.getKey())
                                                    .updateChildren(postValues1)
                                                    .addOnCompleteListener(command1 -> {

                                                        linearLikes.setEnabled(true);

                                                    });
                                        });



                                    } else {

                                        final Map<String, Object> postValues = new HashMap<>();
                                        postValues.put("messageLikesCount", message.getMessageLikesCount() + 1);

                                        mMessageDb.child(ds.getKey())
                                                .updateChildren(postValues).addOnFailureListener(e -> linearLikes.setEnabled(true)).addOnSuccessListener(command -> {

                                            likes.add(userId);

                                            Map<String, Object> postValues1 = new HashMap<>();
                                            postValues1.put("messageLikes", likes);
                                            mMessageDb.child(ds.getKey())
                                                    .updateChildren(postValues1)
                                                    .addOnCompleteListener(command1 -> {

                                                        linearLikes.setEnabled(true);

                                                    });
                                        });

                                    }
                                }
                            }else {
                                final ArrayList<String> likes = new ArrayList<>();

                                final Map<String, Object> postValues = new HashMap<>();
                                postValues.put("messageLikesCount", 1);

                                mMessageDb.child(ds.getKey())
                                        .updateChildren(postValues).addOnFailureListener(e -> linearLikes.setEnabled(true)).addOnSuccessListener(command -> {

                                    likes.add(userId);

                                    Map<String, Object> postValues1 = new HashMap<>();
                                    postValues1.put("messageLikes", likes);
                                    mMessageDb.child(ds.getKey())
                                            .updateChildren(postValues1)
                                            .addOnCompleteListener(command1 -> {

                                                linearLikes.setEnabled(true);

                                            });
                                });
                            }
                        }
                    }//end for
                    if (!found) {
                        linearLikes.setEnabled(true);
                    }
                }//end onDataChange

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    linearLikes.setEnabled(true);
                    Toast.makeText(context, context.getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
                }
            });
        });
    }


    /**
     * Holds the views of one row, looked up once when the row view is inflated. Both message
     * layouts must contain every id below, or binding will reach a null view.
     */
    public static class MessageHolder extends RecyclerView.ViewHolder {

        TextView mText;

        TextView mUsername;
        TextView mTime;
        TextView mLikesCount;
        ImageView imgLikes;
        LinearLayout linearLikes;
        ImageView messageImg;
        ImageView imgAdminDel;


        /**
         * View Holder constructor
         * in this constructor we set instances of all view elements in our view holder
         *
         * @param v View
         */
        public MessageHolder(@NonNull View v) {
            super(v);

            mText = (TextView) v.findViewById(R.id.message_text);


            mUsername = (TextView) v.findViewById(R.id.message_user);
            mTime = (TextView) v.findViewById(R.id.message_time);
            mLikesCount = (TextView) v.findViewById(R.id.like_count);
            imgLikes=(ImageView) v.findViewById(R.id.imgLike);
            linearLikes=(LinearLayout) v.findViewById(R.id.linearLike);
            messageImg = (ImageView) v.findViewById(R.id.message_img);
            imgAdminDel=(ImageView) v.findViewById(R.id.imgAdminDelete);
        }




    }
    /**
     * Callback for taps on another user's name; it receives the text shown in the name view.
     */
    public interface OnUserNameClick {
        void onUserClick(String userName);
    }
}
