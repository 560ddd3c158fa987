package com.cylezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandIn;

/**
 * The host's part under Robolectric: starts activities as the system would, follows the
 * activities they start and finish, runs their background tasks to the end, and reads the
 * screen and its popup the way a person sees them. The app's URL settings point at the stand-in
 * server in stubs/, which it runs.
 */
public class Host {
	/**
	 * One server serves all tests in the process; each Host only resets its state.
	 */
	private static StandIn standIn;
	/**
	 * A cached pool gives every task its own thread, so tasks that wait on each other cannot
	 * starve.
	 */
	private static final ExecutorService pool = Executors.newCachedThreadPool();
	/**
	 * This counts tasks handed over but not yet finished; settle waits until it reaches zero.
	 */
	private final AtomicInteger pending = new AtomicInteger();
	private final List<Activity> stack = new ArrayList<Activity>();

	/** The stand-in server, started on first use. */
	public static synchronized StandIn standIn() {
		if (standIn == null) {
			try {
				standIn = new StandIn("stubs");
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return standIn;
	}

	/** Starts the app at this activity, with the stand-ins' state anew. */
	public Host(Class<? extends Activity> first, Intent intent) {
		String base = standIn().base;
		try {
			standIn.reset();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		// GlobalFuncClass fields are static and rewritten for each Host. A test that points one
		// elsewhere must do so after constructing the Host.
		GlobalFuncClass.URL = base + "device/";
		GlobalFuncClass.URL_SITE = base;
		GlobalFuncClass.URL_IMG = base;
		GlobalFuncClass.URL_MSISDN = base + "ServicesManagementWS/Service1.asmx/getMSISDN";
		GlobalFuncClass.URL_SERVICE = base + "ServicesManagementWS/Service1.asmx";
		GlobalFuncClass.URL_CHECK_BALANCE = base + "ServicesManagementWS/Service1.asmx/checkBalance";
		GlobalFuncClass.URL_RBT_SERVICE = base + "rbtserviceapi/rbtservice.asmx";
		GlobalFuncClass.URL_SMS = base + "BulkSMSAPI/BulkSMSAPI.asmx/SendSMS";
		GlobalFuncClass.URL_PAY_CHECK = base + "SoapServices.asmx/Check";
		GlobalFuncClass.URL_PAY_PAY = base + "SoapServices.asmx/Pay";
		ShadowPausedAsyncTask.overrideExecutor(command -> {
			// The count rises before the task reaches the pool, so settle cannot see zero while a
			// task is on its way.
			pending.incrementAndGet();
			pool.execute(() -> {
				try {
					command.run();
				} finally {
					pending.decrementAndGet();
				}
			});
		});
		// setup() runs the first activity through create, start and resume, as the system would.
		stack.add(Robolectric.buildActivity(first, intent).setup().get());
		settle();
	}

	public Activity top() {
		return stack.get(stack.size() - 1);
	}

	/** Runs the background tasks and the main looper until both are quiet, then follows the activities. */
	public void settle() {
		// The 20 s limit makes a task that never ends return control to the test instead of
		// hanging it; the test's assertions then fail.
		long end = System.currentTimeMillis() + 20000;
		do {
			// Idling runs onPostExecute and other posted work, which may start new tasks, so the
			// loop checks both again.
			shadowOf(Looper.getMainLooper()).idle();
			if (pending.get() > 0) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		} while ((pending.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle())
				&& System.currentTimeMillis() < end);
		// Finished activities are dropped from the top, but the first one always stays.
		while (top().isFinishing() && stack.size() > 1) {
			stack.remove(stack.size() - 1);
		}
		// Each pass follows one started intent; the recursive settle below takes the next.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next != null) {
			// With CLEAR_TOP, the nearest matching activity and everything above it are removed,
			// and a fresh instance is built in their place.
			if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				for (int i = stack.size() - 1; i >= 0; i--) {
					if (stack.get(i).getClass().getName().equals(next.getComponent().getClassName())) {
						stack.subList(i, stack.size()).clear();
						break;
					}
				}
			}
			try {
				Class<? extends Activity> c = Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class);
				stack.add(Robolectric.buildActivity(c, next).setup().get());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			settle();
		}
	}

	/**
	 * One step as a person takes it: "name" taps the view with that id, "name=text" types into
	 * it, "item:N" taps row N of the screen's list or grid, "ok" / "cancel" the popup's buttons.
	 */
	public Host tap(String step) {
		// A popup must be showing for "ok" and "cancel"; with none, the tap fails on null.
		AlertDialog dialog = popupDialog();
		if (step.equals("ok") || step.equals("cancel")) {
			dialog.getButton(step.equals("ok") ? DialogInterface.BUTTON_POSITIVE
					: DialogInterface.BUTTON_NEGATIVE).performClick();
		} else if (step.startsWith("item:")) {
			int n = Integer.parseInt(step.substring(5));
			// The first AdapterView found depth-first is used. The row view is built fresh and
			// passed with the adapter's id for that position.
			AdapterView<?> list = adapterView(top().getWindow().getDecorView());
			list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getItemIdAtPosition(n));
		} else {
			// Only the first '=' splits, so typed text may contain '='. For example "editMsg=a=b"
			// types "a=b".
			String[] parts = step.split("=", 2);
			View view = top().findViewById(top().getResources().getIdentifier(parts[0], "id", top().getPackageName()));
			if (parts.length == 2) {
				((EditText) view).setText(parts[1]);
			} else {
				view.performClick();
			}
		}
		settle();
		return this;
	}

	/** The popup showing now over the top activity, other than a progress dialog; null when there is none. */
	public AlertDialog popupDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			// ProgressDialog is itself an AlertDialog, so it is excluded here. Dialogs are
			// searched newest first, and only those whose wrapped context is the top activity
			// count.
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
					&& ((ContextWrapper) d.getContext()).getBaseContext() == top()) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	/** The text of the popup showing now; null when there is none. */
	public String popup() {
		AlertDialog dialog = popupDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	private static AdapterView<?> adapterView(View v) {
		if (v instanceof AdapterView) {
			return (AdapterView<?>) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AdapterView<?> found = adapterView(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** What the screen shows: each visible view with an id, its text, and each row of a list. */
	public String screen() {
		StringBuilder out = new StringBuilder(top().getClass().getSimpleName()).append('\n');
		describe(top().getWindow().getDecorView(), out, "  ");
		String popup = popup();
		if (popup != null) {
			out.append("  [popup] ").append(popup).append('\n');
		}
		return out.toString();
	}

	private void describe(View v, StringBuilder out, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// 0x7f is the package id of the app's own resources, so views with framework ids or no id
		// are not listed.
		if (v.getId() > 0 && (v.getId() >>> 24) == 0x7f) {
			out.append(indent).append(v.getResources().getResourceEntryName(v.getId()))
					.append(" (").append(v.getClass().getSimpleName()).append(')');
			if (v instanceof TextView) {
				TextView t = (TextView) v;
				// An empty field shows its hint in brackets, as a person would see it.
				out.append(": ").append(t.getText().length() > 0 || t.getHint() == null ? t.getText()
						: "[" + t.getHint() + "]");
				if (v instanceof CompoundButton && ((CompoundButton) v).isChecked()) {
					out.append(" [checked]");
				}
			} else if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
				Bitmap b = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
				out.append(": picture ").append(b.getWidth()).append('x').append(b.getHeight());
			}
			out.append('\n');
		}
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getChildCount(); i++) {
				// Rows are numbered by adapter position: the first visible position plus the child
				// index.
				out.append(indent).append("  row ").append(list.getFirstVisiblePosition() + i).append('\n');
				describe(list.getChildAt(i), out, indent + "    ");
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				describe(((ViewGroup) v).getChildAt(i), out, indent);
			}
		}
	}
}
