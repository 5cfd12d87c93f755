/*
 * Base for drawer screens whose header icon spins while the task manager has work. Each data load
 * tries to start the spin. The animation stops at the end of a turn once the task manager is idle,
 * and the icon's original drawable is then restored. Screens without an app state are finished
 * during the header refresh.
 */
package pl.velrilia.uonetmobile.presentation.core.activity;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import pl.velrilia.uonetmobile.R;

public abstract class SynchronizationActivity extends DrawerActivity
{
    protected Drawable defaultDrawable;
    protected ImageView iconView;
    /**
     * A single reusable full turn about the view's centre; its started and ended flags decide
     * whether startSpinning may run it again.
     */
    private RotateAnimation spinAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    @Override
    protected void refreshHeader()
    {
        super.refreshHeader();

        if (appState == null)
            finish();
        else
        {
            if (iconView != null)
                defaultDrawable = iconView.getDrawable();

            if (!appState.demo)
                preferences.requestGaPermission(this);
        }
    }

    public void startSpinning()
    {
        // Starts only when there is an icon, work is pending and no spin is running, so repeated
        // loads do not restart it.
        if (iconView != null && !taskManager.isIdle() && (!spinAnimation.hasStarted() || spinAnimation.hasEnded()))
        {
            spinAnimation.setDuration(1000);
            spinAnimation.setRepeatMode(Animation.RESTART);
            spinAnimation.setRepeatCount(Animation.INFINITE);

            spinAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // Restores the drawable saved in refreshHeader. The reset clears hasStarted,
                    // so the next startSpinning can run again.
                    iconView.setImageDrawable(defaultDrawable);
                    spinAnimation.cancel();
                    spinAnimation.reset();
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                    // With a repeat count of zero, no further turns follow and the animation ends,
                    // which leads to onAnimationEnd.
                    if (taskManager.isIdle())
                        spinAnimation.setRepeatCount(0);
                }
            });
            iconView.setImageResource(R.drawable.ic_synchro);
            iconView.startAnimation(spinAnimation);
        }
    }

    @Override
    protected void onLoadData(Object[] parameters)
    {
        super.onLoadData(parameters);
        startSpinning();
    }
}
