/*
 * Embeds a Flutter homework screen in this fragment, using a private FlutterEngine created in
 * initViews and destroyed in onDestroyView. Fragment lifecycle events are forwarded to the
 * engine's lifecycle channel. onStop hides the FlutterView and saves its visibility so onStart can
 * restore it. Two channels on the engine's messenger link Dart to native code: NativeChannel
 * serves startup config, and HomeworkChannel lets Dart open the organization selector, update
 * MainActivity's badge and open a detail screen whose result comes back as a toast request.
 */
package com.nordavia.ai.view.main.homework;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.nordavia.ai.BuildConfig;
import com.nordavia.ai.R;
import com.nordavia.ai.lib_commin_ui.base.BaseFragment;
import com.nordavia.ai.view.main.MainActivity;
import com.nordavia.ai.view.main.flutter.FlutterFeatureActivity;
import com.nordavia.ai.view.main.flutter.channel.HomeworkChannel;
import com.nordavia.ai.view.main.flutter.channel.HomeworkDetailArgs;
import com.nordavia.ai.view.main.flutter.channel.NativeChannel;

import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.HashMap;
import java.util.Map;

public class HomeworkFragment extends BaseFragment {

    /**
     * These fields are set to null in onDestroyView, so the null checks in the lifecycle methods
     * skip the engine once the view is gone.
     */
    private FlutterView flutterView;
    private FlutterEngine flutterEngine;
    private HomeworkChannel homeworkChannel;
    /**
     * The visibility is saved in onStop just before it is forced to GONE. flutterViewHidden marks
     * that onStart has a value to restore.
     */
    private int flutterViewVisibility = View.VISIBLE;
    private boolean flutterViewHidden;

    public static HomeworkFragment newInstance() {
        return new HomeworkFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_homework;
    }

    @Override
    protected void initViews(View rootView) {
        ViewGroup container = rootView.findViewById(R.id.homework_flutter_container);
        flutterView = new FlutterView(requireContext());
        flutterView.setClickable(true);
        flutterView.setFocusable(true);
        flutterView.setFocusableInTouchMode(true);
        // On ACTION_DOWN, the parents are told not to intercept the rest of the gesture, so
        // scrolling containers cannot take over drags meant for Flutter. Returning false still
        // lets FlutterView handle the event.
        flutterView.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                    && v.getParent() != null) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
            return false;
        });
        container.addView(flutterView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        flutterEngine = new FlutterEngine(requireContext());
        // The channels are registered before the Dart entrypoint runs, so their handlers exist
        // when Dart code starts sending messages.
        configureFlutterChannel(flutterEngine);
        flutterView.attachToFlutterEngine(flutterEngine);
        flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (flutterView != null && flutterViewHidden) {
            flutterView.setVisibility(flutterViewVisibility);
            flutterViewHidden = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (flutterEngine != null) {
            // Surface producers are restored before Dart is told the app has resumed.
            flutterEngine.getRenderer().restoreSurfaceProducers();
            flutterEngine.getLifecycleChannel().appIsResumed();
        }
    }

    @Override
    public void onPause() {
        if (flutterEngine != null) {
            // The engine is told it is inactive before the fragment's own pause runs.
            flutterEngine.getLifecycleChannel().appIsInactive();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (flutterEngine != null) {
            flutterEngine.getLifecycleChannel().appIsPaused();
        }
        if (flutterView != null) {
            // The current visibility is saved first and then forced to GONE. A view that was
            // INVISIBLE comes back INVISIBLE in onStart.
            flutterViewVisibility = flutterView.getVisibility();
            flutterView.setVisibility(View.GONE);
            flutterViewHidden = true;
        }
        if (flutterEngine != null) {
            // Asks the renderer to release memory as for a backgrounded app while the fragment is
            // not visible.
            flutterEngine.getRenderer().onTrimMemory(
                    android.content.ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        }
        super.onStop();
    }

    private void configureFlutterChannel(@NonNull FlutterEngine engine) {
        BinaryMessenger messenger = engine.getDartExecutor().getBinaryMessenger();
        new NativeChannel(messenger, new NativeChannel.Callback() {
            @NonNull
            @Override
            public Map<String, Object> getConfig() {
                return buildFlutterConfig();
            }
        });
        homeworkChannel = new HomeworkChannel(messenger, new HomeworkChannel.Callback() {
            @Override
            public boolean openOrganizationSelector() {
                startActivity(new Intent(requireContext(), OrganizationSelectorActivity.class));
                return true;
            }

            @Override
            public boolean updatePendingBadge(int pendingCount) {
                // Returns false when the host is not MainActivity, because then no badge exists to
                // update.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).updateHomeworkBadge(pendingCount);
                    return true;
                }
                return false;
            }

            @Override
            public boolean openHomeworkDetail(@NonNull HomeworkDetailArgs args) {
                Intent intent = new Intent(requireContext(), FlutterFeatureActivity.class);
                // When danceSegment is true the route is "/dance-segment-detail"; otherwise it is
                // "/homework-detail".
                intent.putExtra("initial_route",
                        args.danceSegment ? "/dance-segment-detail" : "/homework-detail");
                // writeTo copies the detail arguments into the intent. The launcher below receives
                // the activity's result.
                args.writeTo(intent);
                danceDetailLauncher.launch(intent);
                return true;
            }
        });
    }

    /**
     * environment is "prod" when BuildConfig.ENVIRONMENT is true and "test" otherwise. The start
     * route is always "/homework", and initialParams is an empty map.
     */
    private Map<String, Object> buildFlutterConfig() {
        Map<String, Object> params = new HashMap<>();
        params.put("baseUrl", "https://api.danceapp.example/");
        params.put("environment", BuildConfig.ENVIRONMENT ? "prod" : "test");
        params.put("initialRoute", "/homework");
        params.put("initialParams", new HashMap<>());
        params.put("appVersion", "v2.7.2");
        return params;
    }

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the fragment is created.
     */
    private final ActivityResultLauncher<Intent> danceDetailLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                // A toast is requested only on RESULT_OK with returned data while the channel
                // exists. A missing "teacher" extra is sent as "".
                if (result.getResultCode() == Activity.RESULT_OK
                        && result.getData() != null
                        && homeworkChannel != null) {
                    String teacherName = result.getData()
                            .getStringExtra("teacher");
                    homeworkChannel.showSubmitToast(teacherName == null ? "" : teacherName);
                }
            });

    @Override
    public void onDestroyView() {
        // Dart is notified first, then the view detaches, then the engine is destroyed. Resetting
        // flutterViewHidden stops onStart from restoring a stale state onto a view that a later
        // initViews creates.
        if (flutterEngine != null) {
            flutterEngine.getLifecycleChannel().appIsDetached();
        }
        if (flutterView != null) {
            flutterView.detachFromFlutterEngine();
            flutterView = null;
        }
        flutterViewHidden = false;
        if (flutterEngine != null) {
            flutterEngine.destroy();
            flutterEngine = null;
        }
        super.onDestroyView();
    }
}
