/*
 * Mutable holder for one onboarding page: two texts, an image resource id and an optional tint.
 * The three-argument constructor delegates to the four-argument one with a tint of -1.
 */
package app.auth;

/**
 * One onboarding page of AuthDialogFragment, shown by AuthPagerAdapter. tintColor -1 means the
 * image keeps its own colors.
 */
public class AuthPage {
    public String title;
    public String subtitle;
    public int imageRes;
    public int tintColor;

    public AuthPage(String title, String subtitle, int imageRes) {
        this(title, subtitle, imageRes, -1);
    }

    public AuthPage(String title, String subtitle, int imageRes, int tintColor) {
        this.title = title;
        this.subtitle = subtitle;
        this.imageRes = imageRes;
        this.tintColor = tintColor;
    }
}
