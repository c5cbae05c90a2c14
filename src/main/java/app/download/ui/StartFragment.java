/*
 * Shows the start screen: it binds its views, starts looping background, button and logo
 * animations, lets the window draw past the screen edges, and routes the three sign-in choices. It
 * relies on the host activity implementing StartListener, which onAttach checks. It also relies on
 * onCreateView running bindViews before the animation and click setup, since both read the bound
 * fields. The plain login path swaps in LoginFragment itself, while the no-login and Google
 * choices are handed back to the host through the listener.
 */
package app.download.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import co.uk.SpeedSwedish.R;

import app.account.ui.LoginFragment;

public class StartFragment extends Fragment {

    public Button loginButton;
    public Button googleSignInButton;
    public TextView noLoginButton;
    public View logoView;
    public ImageView gradientImage;

    // This houses the gradient background for the start page
    public ConstraintLayout backgroundLayout;

    /**
     * Set in onAttach from the host activity and used by the no-login and Google sign-in clicks.
     */
    public StartListener listener;

    /**
     * Kept in a field so the looping logo animation stays reachable after startAnimations returns.
     */
    public AnimatedVectorDrawable logoAnimation;

    // Implemented by the hosting activity
    public interface StartListener {
        void onNoLoginClicked();
        void onGoogleSignInClicked();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast with a RuntimeException when the host does not implement StartListener, so
        // the click handlers can call listener without a null check.
        if (context instanceof StartListener) {
            listener = (StartListener) context;
        } else {
            throw new RuntimeException("context must implemeant iLoading");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_start, container, false);

        // Order matters: bindViews fills the fields that startAnimations and setupClickListeners
        // dereference.
        bindViews(rootView);
        startAnimations();
        setupClickListeners();
        configureWindow();
        return rootView;
    }

    // Lets the layout extend past the screen edges and adds a white status bar
    public final void configureWindow() {
        // Passing the flag as both value and mask changes only FLAG_LAYOUT_NO_LIMITS on the
        // window.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Passing 0 clears every system UI visibility flag previously set on the decor view.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(0);
        getActivity().getWindow().setStatusBarColor(Color.parseColor("#ffffff"));
    }

    public final void startAnimations() {
        // Slight colour fade in background
        AnimationDrawable backgroundAnim = (AnimationDrawable) backgroundLayout.getBackground();
        // Durations are in milliseconds: the background fades in over 4 s and out over 8 s, while
        // the button gradient below uses the reverse pairing.
        backgroundAnim.setEnterFadeDuration(4000);
        backgroundAnim.setExitFadeDuration(8000);
        backgroundAnim.start();

        // Slight shine on button
        AnimationDrawable btnAnim = (AnimationDrawable) gradientImage.getDrawable();
        btnAnim.setExitFadeDuration(4000);
        btnAnim.setEnterFadeDuration(8000);
        btnAnim.start();

        // The logo animation
        logoAnimation = (AnimatedVectorDrawable) getActivity().getDrawable(R.drawable.slow_full_logo_anim);
        // registerAnimationCallback on AnimatedVectorDrawable needs API 23, so older devices get
        // the static grey logo instead.
        if  (Build.VERSION.SDK_INT >= 23) {
            // Loop the animation
            logoAnimation.registerAnimationCallback(new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    ((AnimatedVectorDrawable) drawable).start();
                }
            });
            logoView.setBackground(logoAnimation);

            logoAnimation.start();
        } else {
            logoView.setBackground(getActivity().getDrawable(R.drawable.logo_simple_grey));
        }
    }

    public final void setupClickListeners() {
        loginButton.setOnClickListener(view -> {
            FirebaseAnalytics.getInstance(getContext()).logEvent("sign_in_click", null);
            // Adding to the back stack lets Back return to this screen, and the four fade
            // animations cover both the forward and the pop transition.
            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.start_activity_frame, new LoginFragment()).addToBackStack(null).commit();
        });

        noLoginButton.setOnClickListener(view -> {
            FirebaseAnalytics.getInstance(getContext()).logEvent("dont_sign_in_click", null);
            listener.onNoLoginClicked();
        });

        // Unlike the other two buttons, this click logs no analytics event.
        googleSignInButton.setOnClickListener(view -> listener.onGoogleSignInClicked());
    }

    public final void bindViews(View rootView) {
        backgroundLayout = rootView.findViewById(R.id.start_background);
        loginButton = rootView.findViewById(R.id.login_btn);
        noLoginButton = rootView.findViewById(R.id.no_login_btn);
        logoView = rootView.findViewById(R.id.logo_img);
        gradientImage = rootView.findViewById(R.id.btn_img_gradient);
        googleSignInButton = rootView.findViewById(R.id.google_sign_in_btn);
    }
}
