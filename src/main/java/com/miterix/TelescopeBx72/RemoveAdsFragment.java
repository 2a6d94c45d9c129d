/* SKELETON */
package com.miterix.TelescopeBx72;
import androidx.fragment.app.Fragment;
public class RemoveAdsFragment extends Fragment {
    public interface OnFinishedListener { void onFinished(); }
    public static RemoveAdsFragment getInstance(OnFinishedListener listener) { return new RemoveAdsFragment(); }
}
