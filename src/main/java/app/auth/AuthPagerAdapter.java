/*
 * ViewPager adapter for the onboarding pages built by AuthDialogFragment. For each position,
 * instantiateItem inflates item_auth_pager, fills it from its AuthPage and adds it to the pager;
 * destroyItem removes it again. The page view is itself the key object, which is why
 * isViewFromObject compares by identity.
 */
package app.auth;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.vanniktech.emoji.EmojiTextView;

import java.util.ArrayList;

import rf.poputi.R;

public class AuthPagerAdapter extends PagerAdapter {
    public Context context;
    public ArrayList<AuthPage> pages;
    /**
     * These three view fields are overwritten on every instantiateItem call, so they refer to the
     * most recently created page, not the visible one.
     */
    public EmojiTextView secondaryText;
    public EmojiTextView mainText;
    public ImageView imageView;

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        viewGroup.removeView((View) obj);
    }

    @Override
    public int getCount() {
        return this.pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        // Returns the raw title; only instantiateItem renders it as HTML.
        return this.pages.get(i).title;
    }

    public AuthPagerAdapter(Context context, ArrayList<AuthPage> arrayList) {
        this.context = context;
        this.pages = arrayList;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        ViewGroup inflate = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.item_auth_pager, viewGroup, false);
        this.mainText = (EmojiTextView) inflate.findViewById(R.id.pagerMainTv);
        this.secondaryText = (EmojiTextView) inflate.findViewById(R.id.pagerSecondaryText);
        this.imageView = (ImageView) inflate.findViewById(R.id.pagerImage);
        // The title is rendered as HTML, while the subtitle is set as plain text.
        this.mainText.setText(Html.fromHtml(this.pages.get(i).title));
        this.secondaryText.setText(this.pages.get(i).subtitle);
        this.imageView.setImageResource(this.pages.get(i).imageRes);
        // A tintColor of -1 leaves the image as drawn; any other value tints the wrapped drawable.
        if (this.pages.get(i).tintColor != -1) {
            DrawableCompat.wrap(this.imageView.getDrawable()).setTint(this.pages.get(i).tintColor);
        }
        viewGroup.addView(inflate);
        return inflate;
    }
}
