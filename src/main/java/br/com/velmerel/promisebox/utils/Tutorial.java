/*
 * Runs a one-time guided tour of the main activity: an intro dialog lets the user skip or
 * continue, and continuing walks through a chain of showcase overlays on buttons, the toolbar and
 * the drawer header. Each step shows one overlay, and its dismiss listener starts the next step,
 * sometimes after triggering an action on the activity or a listener and waiting a fixed delay on
 * a Handler so the screen can change first. The activity and both listeners are static fields
 * shared by every step, so start must run before any step, and setScheduleListener must have been
 * called before the schedule part of the tour. Skipping at the first dialog creates default
 * schedules the first time and hands control back through checkPrayerTutorial.
 */
package br.com.velmerel.promisebox.utils;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;

import br.com.velmerel.promisebox.R;
import br.com.velmerel.promisebox.dao.DbService;
import br.com.velmerel.promisebox.dao.model.Schedule;
import br.com.velmerel.promisebox.ui.ActivityMain;
import br.com.velmerel.promisebox.ui.fragments.interfaces.OnTutorialPromiseListener;
import br.com.velmerel.promisebox.ui.fragments.interfaces.OnTutorialScheduleListener;
import br.com.velmerel.promisebox.widget.FloatingActionButton;

import java.util.Random;

import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Each tour step is a private instance method. The only instance state is the handler, and the
 * steps reach the activity and listeners through the static fields.
 */
public class Tutorial {

	/**
	 * Preferences key. When true or absent, skipping the tutorial still has to create the default
	 * schedules. createSchedules stores false, so later skips create none.
	 */
	public static final String SHOULD_SCHEDULE_AT_DISMISS = "dismissSchedule";

	/**
	 * Static, so a new start call replaces the activity and promise listener used by any tour
	 * still running.
	 */
	static ActivityMain activity;
	static OnTutorialPromiseListener promiseListener;
	/**
	 * Set separately from start and read only when the schedule button step fires onTimeSet. It is
	 * dereferenced without a null check, so it must be set by then.
	 */
	static OnTutorialScheduleListener scheduleListener;
	/**
	 * Replaced by a new Handler at each delayed step. Only the most recent one is kept, and
	 * callbacks already posted still run.
	 */
	Handler handler;

	/**
	 * Entry point. It builds a fresh instance whose first dialog is shown before the orientation
	 * lock below is applied, since show does not block.
	 */
	public static void start(ActivityMain activity, OnTutorialPromiseListener listener) {
		Tutorial t = new Tutorial();
		t.startTutorial(activity, listener);
		// Orientation stays locked for the whole tutorial. Only the negative button, cancelling the
		// second dialog and the last step, showTutorialFinish2, restore it to full sensor.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	}

	public static void setScheduleListener(OnTutorialScheduleListener listener) {
		scheduleListener = listener;
	}

	/**
	 * Stores the shared references before the first dialog, because every later callback reads
	 * them from the static fields.
	 */
	private void startTutorial(ActivityMain activity, OnTutorialPromiseListener listener) {
		Tutorial.activity = activity;
		Tutorial.promiseListener = listener;
		showTutorialDialog();
	}

	/**
	 * First dialog. It is not cancelable, so the user must pick one of the two buttons: positive
	 * continues the tour, negative skips it.
	 */
	private void showTutorialDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.tutorial_title_01).setMessage(R.string.tutorial_text_01);
		builder.setPositiveButton(R.string.tutorial_positive, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				showExplainTutorialDialog();
			}
		});
		builder.setNegativeButton(R.string.tutorial_negative, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
				// The default of true makes a first run with no stored flag create the schedules.
				if (UiUtils.getPrefs(activity).getBoolean(SHOULD_SCHEDULE_AT_DISMISS, true)) {
					createSchedules();
				}
				// Runs after any schedules are written, whether or not the flag allowed creating
				// them.
				promiseListener.checkPrayerTutorial();
			}
		});
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Creates three default schedules.
	 */
	private void createSchedules() {
		// Each ID is nextInt(99998) + 1, which falls in 1..99998. The three schedules are at
		// 10:30, 15:30 and 18:00.
		Random rand = new Random();
		DbService.addSchedule(rand.nextInt(99998) + 1, 10, 30);
		DbService.addSchedule(rand.nextInt(99998) + 1, 15, 30);
		DbService.addSchedule(rand.nextInt(99998) + 1, 18, 0);
		// commit writes synchronously, so the flag is stored before checkPrayerTutorial runs.
		UiUtils.getPrefs(activity).edit().putBoolean(SHOULD_SCHEDULE_AT_DISMISS, false).commit();
	}

	/**
	 * Second dialog, left cancelable. Its only button starts the showcase chain.
	 */
	private void showExplainTutorialDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.tutorial_title_02).setMessage(R.string.tutorial_text_02);
		builder.setPositiveButton(R.string.tutorial_got_it, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				showReadPromise();
			}
		});
		// Back or a tap outside ends the tutorial here, so the orientation is released as by the
		// first dialog's negative button.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * First overlay, on the promise read button. When it is dismissed, promiseClick runs and the
	 * next overlay on the same button appears 3500 ms later.
	 */
	private void showReadPromise() {
		IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
				promiseListener.promiseClick();
				// The no-argument Handler binds to the looper of the thread running this callback,
				// so the next step runs on that same thread.
				handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showExplainReadPromise();
					}
				}, 3500);
			}
		};

		FloatingActionButton read = (FloatingActionButton) activity.findViewById(R.id.fragment_promise_read);
		// show returns the showcase view, and the listener is attached after it is displayed. The
		// dismiss callback only fires on a later tap, so it is not missed.
		new MaterialShowcaseView.Builder(activity).setTarget(read).setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.tutorial_text_03).setDelay(0).show()
				.addShowcaseListener(listener);
	}

	private void showExplainReadPromise() {
		IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
				showFaceShare();
			}
		};

		FloatingActionButton read = (FloatingActionButton) activity.findViewById(R.id.fragment_promise_read);
		new MaterialShowcaseView.Builder(activity).setTarget(read).setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.tutorial_text_04).setDelay(0).show()
				.addShowcaseListener(listener);
	}

	/**
	 * Highlights the share button; dismissing it moves straight to the favorite button with no
	 * delay.
	 */
	private void showFaceShare() {
		IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
				showAddFavorite();
			}
		};

		FloatingActionButton facebook = (FloatingActionButton) activity.findViewById(R.id.fragment_promise_facebook_share);
		new MaterialShowcaseView.Builder(activity).setTarget(facebook).setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.tutorial_text_05).setDelay(0).show()
				.addShowcaseListener(listener);
	}

	/**
	 * After this overlay is dismissed, favoriteClick runs, then the overlay explaining the added
	 * favorite follows 2000 ms later.
	 */
	private void showAddFavorite() {
		IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
				promiseListener.favoriteClick();
				handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						explainFavoriteAdded();
					}
				}, 2000);
			}
		};

		FloatingActionButton favorite = (FloatingActionButton) activity.findViewById(R.id.fragment_promise_add_favorite);
		new MaterialShowcaseView.Builder(activity).setTarget(favorite).setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.tutorial_text_06).setDelay(0).show()
				.addShowcaseListener(listener);
	}

	/**
	 * Points at the same favorite button again. Its dismissal waits 500 ms before the menu step.
	 */
	private void explainFavoriteAdded() {
		IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
				handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showMenu();
					}
				}, 500);
			}
		};

		FloatingActionButton favorite = (FloatingActionButton) activity.findViewById(R.id.fragment_promise_add_favorite);
		new MaterialShowcaseView.Builder(activity).setTarget(favorite).setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.tutorial_text_07).setDelay(0).show()
				.addShowcaseListener(listener);
	}

	private void showMenu() {
		IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
				// The drawer opens first, and its header pointer view is showcased 500 ms later in
				// explainMenu.
				activity.openDrawer();
				handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						explainMenu();
					}
				}, 500);
			}
		};

		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar);
		// The target is picked by child position in the app bar (index 1 here, index 0 in later
		// steps), so reordering the toolbar's children moves the highlight.
		new MaterialShowcaseView.Builder(activity).setTarget(toolbar.getChildAt(1)).setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.tutorial_text_08).setDelay(0).show()
				.addShowcaseListener(listener);
	}

	private void explainMenu() {
		IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
				// The favorite screen loads at once, and the overlay on it follows 500 ms later.
				showFavoriteMenu();
				handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						explainFavorite();
					}
				}, 500);
			}
		};

		View view = activity.findViewById(R.id.header_menu_tutorial_pointer);
		new MaterialShowcaseView.Builder(activity).setTarget(view).setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.tutorial_text_09).setDelay(0).show()
				.addShowcaseListener(listener);
	}

	/**
	 * Only switches the activity to the favorite screen, with no overlay of its own.
	 */
	private void showFavoriteMenu() {
		activity.loadFavorite();
	}

	private void explainFavorite() {
		IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
				showSchedule();
			}
		};

		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar);
		new MaterialShowcaseView.Builder(activity).setTarget(toolbar.getChildAt(0)).setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.tutorial_text_10).setDelay(0).show()
				.addShowcaseListener(listener);
	}

	/**
	 * Both posts are timed from this call: the drawer opens at 0 ms, the schedule screen loads at
	 * 500 ms, and its overlay shows at 1000 ms.
	 */
	private void showSchedule() {
		activity.openDrawer();
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				activity.loadSchedule();
			}
		}, 500);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				explainScheduleScreen();
			}
		}, 1000);
	}

	private void explainScheduleScreen() {
		IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
				explainScheduleButton();
			}
		};

		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar);
		new MaterialShowcaseView.Builder(activity).setTarget(toolbar.getChildAt(0)).setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.tutorial_text_11).setDelay(0).show()
				.addShowcaseListener(listener);
	}

	private void explainScheduleButton() {
		IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
				// Builds a sample schedule at 13:30 with a random ID in 1..99998 and passes it to
				// the activity's alarm update.
				Random rand = new Random();
				Schedule s = new Schedule();
				s.setUniqueId(rand.nextInt(99998) + 1);
				s.setHour(13);
				s.setMinute(30);
				activity.onUpdateScheduleAlarm(s);
				handler = new Handler();
				// At 1000 ms the schedule listener is told a time was set, and at 2000 ms the next
				// overlay appears. Both delays are measured from this dismissal.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						scheduleListener.onTimeSet();
					}
				}, 1000);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showAddSchedule();
					}
				}, 2000);
			}
		};

		FloatingActionButton view = (FloatingActionButton) activity.findViewById(R.id.fragment_schedule_add);
		new MaterialShowcaseView.Builder(activity).setTarget(view).setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.tutorial_text_12).setDelay(0).show()
				.addShowcaseListener(listener);
	}

	private void showAddSchedule() {
		IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
				showAddSchedule2();
			}
		};

		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar);

		new MaterialShowcaseView.Builder(activity).setTarget(toolbar.getChildAt(0)).setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.tutorial_text_13).setDelay(0).show()
				.addShowcaseListener(listener);
	}

	/**
	 * Second overlay on the schedule screen's toolbar. Dismissing it opens the drawer and shows
	 * the finish overlay on the header 500 ms later.
	 */
	private void showAddSchedule2() {
		IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
				activity.openDrawer();
				handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showTutorialFinish1();
					}
				}, 500);
			}
		};

		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar);

		new MaterialShowcaseView.Builder(activity).setTarget(toolbar.getChildAt(0)).setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.tutorial_text_14).setDelay(0).show()
				.addShowcaseListener(listener);
	}

	/**
	 * Points at the drawer header again, then opens the drawer and, after 500 ms, shows the last
	 * overlay.
	 */
	private void showTutorialFinish1() {
		IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
				activity.openDrawer();
				handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showTutorialFinish2();
					}
				}, 500);
			}
		};

		View view = activity.findViewById(R.id.header_menu_tutorial_pointer);
		new MaterialShowcaseView.Builder(activity).setTarget(view).setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.tutorial_text_15).setDelay(0).show()
				.addShowcaseListener(listener);
	}

	private void showTutorialFinish2() {
		IShowcaseListener listener = new IShowcaseListener() {

			@Override
			public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
			}

			@Override
			public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
				// Last step of the full tour: it releases the orientation lock set in start and
				// returns to the promise screen.
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
				activity.loadPromise();
			}
		};
		View view = activity.findViewById(R.id.header_menu_tutorial_pointer);
		new MaterialShowcaseView.Builder(activity).setTarget(view).setDismissText(R.string.tutorial_got_it)
				.setContentText(R.string.tutorial_text_16).setDelay(0).show()
				.addShowcaseListener(listener);
	}
}
