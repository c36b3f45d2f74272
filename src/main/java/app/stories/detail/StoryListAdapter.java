package app.stories.detail;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.UUID;

import k.e.a.h_2;
import k.e.a.i_2;
import k.e.a.m.o.b.k_2;

import app.common.CommonUtils;

import rf.poputi.Data.Models.Story;
import rf.poputi.R;

public class StoryListAdapter extends RecyclerView.Adapter<StoryListAdapter.StoryViewHolder> {

    public Context context;
    public ArrayList<Story> stories;

    public StoryListAdapter(ArrayList<Story> stories, Context context) {
        this.stories = stories;
        this.context = context;
    }

    /**
     * The click listener argument is not stored; the listener is attached on every bind instead.
     */
    public static class StoryViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public ImageView avatar;

        public StoryViewHolder(View itemView, StoryClickListener onClickListener) {
            super(itemView);
            image = itemView.findViewById(R.id.storyImage);
            avatar = itemView.findViewById(R.id.storyAvatar);
        }

    }

    @Override
    public StoryListAdapter.StoryViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // The view type is a layout id (see getItemViewType), so it is inflated directly.
        // Returning any other kind of value there would break inflation.
        return new StoryViewHolder(CommonUtils.inflateView(parent, viewType, parent, false), null);
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        viewType = R.layout.item_story;
        return viewType;
    }

    @Override
    public void onBindViewHolder(StoryViewHolder holder, final int position) {
        // A new listener is created on each bind so the captured position matches the current
        // item.
        holder.itemView.setOnClickListener(new StoryClickListener(this, position));
        ((h_2) k.e.a.c.e(context).l(stories.get(position).getThumbnail()).d()).G(holder.image);
        i_2 requestManager = k.e.a.c.e(context);
        h_2 avatarRequest = new h_2(requestManager.a_4, requestManager, Bitmap.class, requestManager.b).a(i_2.l);
        avatarRequest.J = R.drawable.ic_logo_chat;
        avatarRequest.N = true;
        // Cache signature keyed by the app's version code, as Glide's AppVersionSignature builds it
        Context requestContext = avatarRequest.E;
        String packageName = requestContext.getPackageName();
        k.e.a.m.f signature = k.e.a.r.a.a.get(packageName);
        // The first request for a package builds the signature; later requests reuse the cached
        // one.
        if (signature == null) {
            PackageInfo packageInfo;
            try {
                packageInfo = requestContext.getPackageManager().getPackageInfo(requestContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("AppVersionSignature", "Cannot resolve info for" + requestContext.getPackageName(), e);
                packageInfo = null;
            }
            // Without package info, a random UUID makes the signature unique to this process.
            // Entries cached in earlier runs then never match.
            String version = packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
            signature = new k.e.a.r.c(version);
            // Another thread may have stored a signature first. Keep the stored one so all
            // requests share a single key.
            k.e.a.m.f existing = k.e.a.r.a.a.putIfAbsent(packageName, signature);
            if (existing != null) {
                signature = existing;
            }
        }
        // The loaded bitmap goes to CircleBitmapTarget, which crops it into the avatar circle.
        k.e.a.q.a options = avatarRequest.a((k.e.a.q.e) new k.e.a.q.e().t(signature));
        ((h_2) options.y(k_2.c, new k.e.a.m.o.b.i_2())).E(new CircleBitmapTarget(this, holder));
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

}
