/*
 * Runs a guided tour over ActivityMain. It starts with a confirmation dialog, then chains up to
 * twenty MaterialShowcaseView overlays, each pointing at a toolbar child or the add button with
 * its own text. Each overlay's dismissal listener starts the next step. Some listeners first open
 * the drawer and switch screens through the activity, using delayed Handler posts so the new
 * screen is in place before the next overlay looks up its target. Screen orientation is locked
 * during a run and released on three exits: declining the dialog, step5, and step20. resume enters
 * the same chain at step6.
 */
package br.com.velmerel.promisebox.utils;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import br.com.velmerel.promisebox.R;
import br.com.velmerel.promisebox.ui.ActivityMain;
import br.com.velmerel.promisebox.widget.FloatingActionButton;

import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Every start or resume builds a fresh instance, so runs share no handler or activity reference.
 * The static entry points keep no reference to it, so it lives on through the listeners and
 * runnables it registers.
 */
public class PrayerTutorial {
	/**
	 * Reassigned whenever a step schedules delayed work. Replacing it does not cancel what an
	 * earlier Handler posted, since those runnables stay queued on the looper.
	 */
	private Handler handler;
	/**
	 * Held by this run only, so a destroyed activity is let go with the run's overlays and
	 * callbacks.
	 */
	ActivityMain activity;

	/**
	 * Entry point for a full run: the user must first accept the tour in a dialog.
	 */
	public static void start(ActivityMain activity) {
		PrayerTutorial tutorial = new PrayerTutorial();
		tutorial.startTutorial(activity);
		// The orientation lock is requested after the dialog is already shown. The dialog's
		// negative button, step5's dismissal and step20's set FULL_SENSOR again.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	}

	/**
	 * Skips the dialog and steps 1 to 5 and goes straight to step6, which is also where step4
	 * continues when a name is stored.
	 */
	public static void resume(ActivityMain activity) {
		PrayerTutorial tutorial = new PrayerTutorial();
		tutorial.resumeTutorial(activity);
		// Same lock as in start, requested after step6's overlay has been asked to show.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	}

	private void startTutorial(ActivityMain act) {
		activity = act;
		showTutorialDialog();
	}

	private void resumeTutorial(ActivityMain act) {
		activity = act;
		step6();
	}

	/**
	 * Builds a modal choice: accepting starts step1, and declining ends the run and releases the
	 * orientation lock.
	 */
	private void showTutorialDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.prayer_tutorial_title).setMessage(R.string.prayer_tutorial_text);

		builder.setPositiveButton(R.string.tutorial_positive, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// An AlertDialog closes itself after a button click, so this only has to start the
				// first overlay.
				step1();
			}
		});
		builder.setNegativeButton(R.string.tutorial_negative, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			}
		});
		// Back presses and outside taps cannot close it, so the tour only goes on or ends through
		// the two buttons.
		builder.setCancelable(false);

		final AlertDialog dialog = builder.create();

		dialog.show();

	}

	private void step1() {
		// Each step builds its own listener; nothing happens when the overlay appears, and all the
		// work is in the dismissal callback.
		final IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {

			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
				activity.openDrawer();
				// Both runnables go to the thread that created the Handler.
				handler = new Handler();
                // Both delays count from the same moment. With 500 and 1000 ms, the profile
                // tutorial screen loads half a second after the drawer opens, and step2 shows half
                // a second after that.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
						activity.loadProfileTutorial();
                    }
                }, 500);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
						step2();
                    }
                }, 1000);
			}
		};
		// Child index 1 of the app bar toolbar is the target here, while every later toolbar step
		// uses index 0. getChildAt returns null if the toolbar has fewer children.
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar);
		// setDelay(0) shows the overlay at once. The listener is attached to the view that show()
		// returns.
		new MaterialShowcaseView.Builder(activity)
				.setTarget(toolbar.getChildAt(1))
				.setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.prayer_tutorial_step01)
				.setDelay(0)
				.show()
				.addShowcaseListener(listener);
	}

	/**
	 * Same target as the steps that follow; only the content string and the next step called
	 * change.
	 */
	private void step2() {
		final IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {

			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
				step3();
			}
		};
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar);
		new MaterialShowcaseView.Builder(activity)
				.setTarget(toolbar.getChildAt(0))
				.setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.prayer_tutorial_step02)
				.setDelay(0)
				.show()
				.addShowcaseListener(listener);
	}

	private void step3() {
		final IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {

			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
				step4();
			}
		};
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar);
		new MaterialShowcaseView.Builder(activity)
				.setTarget(toolbar.getChildAt(0))
				.setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.prayer_tutorial_step03)
				.setDelay(0)
				.show()
				.addShowcaseListener(listener);
	}

	private void step4() {
		final IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {

			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
				// The stored name picks the branch. TextUtils.isEmpty treats null and "" alike, so
				// either one ends the run at step5, and any other value goes on to step6 on the
				// my-prayer screen.
				SharedPreferences prefs = UiUtils.getPrefs(activity);
				String name = prefs.getString(Constants.NAME, null);
				if(TextUtils.isEmpty(name)) {
					step5();
				}
				else{
					// Same drawer-then-load pattern as step1: my-prayer loads at 500 ms and step6
					// shows at 1000 ms.
					activity.openDrawer();
					handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							activity.onLoadMyPrayer();
						}
					}, 500);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							step6();
						}
					}, 1000);
				}
			}
		};
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar);
		new MaterialShowcaseView.Builder(activity)
				.setTarget(toolbar.getChildAt(0))
				.setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.prayer_tutorial_step04)
				.setDelay(0)
				.show()
				.addShowcaseListener(listener);
	}

	/**
	 * Last overlay of the branch taken when no name is stored.
	 */
	private void step5() {
        final IShowcaseListener listener = new IShowcaseListener() {

            @Override
            public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {

            }

            @Override
            public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
                // commit() writes synchronously, and its boolean result is ignored here. Of the
                // three exits, only this one sets the flag.
                UiUtils.getPrefsEditor(activity).putBoolean(Constants.SHOULD_SHOW_PRAYER_TUTORIAL, true).commit();
                // Releases the lock set by start, since no further step is scheduled from here.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
        };
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar);
        new MaterialShowcaseView.Builder(activity)
                .setTarget(toolbar.getChildAt(0))
                .setDismissText(R.string.tutorial_got_it)
                .setContentText(R.string.prayer_tutorial_step05)
                .setDelay(0)
                .show()
                .addShowcaseListener(listener);
    }

	/**
	 * First overlay of a resumed run. resume calls it directly, so no screen change is made before
	 * it shows.
	 */
	private void step6() {
		final IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {

			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
				step7();
			}
		};
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar);
		new MaterialShowcaseView.Builder(activity)
				.setTarget(toolbar.getChildAt(0))
				.setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.prayer_tutorial_step06)
				.setDelay(0)
				.show()
				.addShowcaseListener(listener);
	}

	private void step7() {
		final IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {

			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
				// Only one delay is needed here because no drawer is opened first: the new-prayer
				// form opens and step8 follows 500 ms later.
				activity.loadPrayerFormNew();
				handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						step8();
					}
				}, 500);
			}
		};
		// The add button is looked up among the activity's current views, so it has to be present
		// when step7 runs. Whatever findViewById returns goes straight into setTarget.
		FloatingActionButton myFab = (FloatingActionButton) activity.findViewById(R.id.fragment_my_prayer_add);
		new MaterialShowcaseView.Builder(activity)
				.setTarget(myFab)
				.setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.prayer_tutorial_step07)
				.setDelay(0)
				.show()
				.addShowcaseListener(listener);
	}

	/**
	 * Steps 8 to 11 stay on the form opened after step7, each handing straight to the next on
	 * dismissal.
	 */
	private void step8() {
		final IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {

			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
				step9();
			}
		};
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar);
		new MaterialShowcaseView.Builder(activity)
				.setTarget(toolbar.getChildAt(0))
				.setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.prayer_tutorial_step08)
				.setDelay(0)
				.show()
				.addShowcaseListener(listener);
	}

	private void step9() {
		final IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {

			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
				step10();
			}
		};
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar);
		new MaterialShowcaseView.Builder(activity)
				.setTarget(toolbar.getChildAt(0))
				.setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.prayer_tutorial_step09)
				.setDelay(0)
				.show()
				.addShowcaseListener(listener);
	}

	private void step10() {
		final IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {

			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
				step11();
			}
		};
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar);
		new MaterialShowcaseView.Builder(activity)
				.setTarget(toolbar.getChildAt(0))
				.setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.prayer_tutorial_step10)
				.setDelay(0)
				.show()
				.addShowcaseListener(listener);
	}

	private void step11() {
		final IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {

			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
				step12();
			}
		};
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar);
		new MaterialShowcaseView.Builder(activity)
				.setTarget(toolbar.getChildAt(0))
				.setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.prayer_tutorial_step11)
				.setDelay(0)
				.show()
				.addShowcaseListener(listener);
	}

	private void step12() {
		final IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {

			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
				// Goes back to the my-prayer screen through the drawer before step13, with the
				// same 500/1000 ms spacing as step1.
				activity.openDrawer();
				handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
						activity.onLoadMyPrayer();
                    }
                }, 500);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
						step13();
                    }
                }, 1000);
			}
		};
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar);
		new MaterialShowcaseView.Builder(activity)
				.setTarget(toolbar.getChildAt(0))
				.setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.prayer_tutorial_step12)
				.setDelay(0)
				.show()
				.addShowcaseListener(listener);
	}

	private void step13() {
		final IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {

			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
				step14();
			}
		};
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar);
		new MaterialShowcaseView.Builder(activity)
				.setTarget(toolbar.getChildAt(0))
				.setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.prayer_tutorial_step13)
				.setDelay(0)
				.show()
				.addShowcaseListener(listener);
	}

	private void step14() {
		final IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {

			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
				// Switches to the prayer list screen the same way, loading it at 500 ms and
				// showing step15 at 1000 ms.
				activity.openDrawer();
				handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
						activity.loadPrayerList();
                    }
                }, 500);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
						step15();
                    }
                }, 1000);
			}
		};
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar);
		new MaterialShowcaseView.Builder(activity)
				.setTarget(toolbar.getChildAt(0))
				.setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.prayer_tutorial_step14)
				.setDelay(0)
				.show()
				.addShowcaseListener(listener);
	}

	/**
	 * Steps 15 to 19 only chain to the next step on dismissal, without changing screens.
	 */
	private void step15() {
		final IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {

			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
				step16();
			}
		};
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar);
		new MaterialShowcaseView.Builder(activity)
				.setTarget(toolbar.getChildAt(0))
				.setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.prayer_tutorial_step15)
				.setDelay(0)
				.show()
				.addShowcaseListener(listener);
	}

	private void step16() {
		final IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {

			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
				step17();
			}
		};
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar);
		new MaterialShowcaseView.Builder(activity)
				.setTarget(toolbar.getChildAt(0))
				.setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.prayer_tutorial_step16)
				.setDelay(0)
				.show()
				.addShowcaseListener(listener);
	}

	private void step17() {
		final IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {

			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
				step18();
			}
		};
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar);
		new MaterialShowcaseView.Builder(activity)
				.setTarget(toolbar.getChildAt(0))
				.setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.prayer_tutorial_step17)
				.setDelay(0)
				.show()
				.addShowcaseListener(listener);
	}

	private void step18() {
		final IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {

			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
				step19();
			}
		};
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar);
		new MaterialShowcaseView.Builder(activity)
				.setTarget(toolbar.getChildAt(0))
				.setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.prayer_tutorial_step18)
				.setDelay(0)
				.show()
				.addShowcaseListener(listener);
	}

	private void step19() {
		final IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {

			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
				step20();
			}
		};
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar);
		new MaterialShowcaseView.Builder(activity)
				.setTarget(toolbar.getChildAt(0))
				.setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.prayer_tutorial_step19)
				.setDelay(0)
				.show()
				.addShowcaseListener(listener);
	}

	/**
	 * Last step: after dismissal it releases the orientation, opens the drawer and loads the
	 * my-prayer screen. It sets no preference.
	 */
	private void step20() {
		final IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {

			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
				// Orientation is released before the drawer opens. Nothing else is scheduled after
				// onLoadMyPrayer, so the run ends with it.
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
				activity.openDrawer();
				// A single 500 ms post, since no overlay follows the screen load.
				handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
						activity.onLoadMyPrayer();
                    }
                }, 500);
			}
		};
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar);
		new MaterialShowcaseView.Builder(activity)
				.setTarget(toolbar.getChildAt(0))
				.setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.prayer_tutorial_step20)
				.setDelay(0)
				.show()
				.addShowcaseListener(listener);
	}

}
