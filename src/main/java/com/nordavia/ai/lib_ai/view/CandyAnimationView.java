/*
 * Animates candy bitmaps that rise from below or beside the view along random cubic paths to just
 * above its top edge, fading out near the end. Each Candy holds position, scale and alpha that an
 * AnimatorSet drives through its public setters, and each setter posts an invalidate. onDraw
 * paints the list and drops candies that AnimationCleanupListener marked invisible when their set
 * ended or was cancelled. startFullScreenAnimation spawns 30 candies, 9 of them smiles, from below
 * the bottom edge; startAnimation spawns a given number from beyond the left or right edge with a
 * multiplier tag and notifies the start listener once. Both start methods post their work to the
 * view's queue.
 */
package com.nordavia.ai.lib_ai.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.nordavia.ai.lib_ai.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class CandyAnimationView extends View {
    /**
     * Only startAnimation runs register the update listener that calls this, so full-screen runs
     * never notify it.
     */
    public interface OnCandyAnimationStartListener {
        void onCandyAnimationStarted();
    }

    private OnCandyAnimationStartListener animationStartListener;

    public void setOnCandyAnimationStartListener(OnCandyAnimationStartListener listener) {
        this.animationStartListener = listener;
        
    }

    private final List<Candy> candies = new ArrayList<>();
    private Bitmap candyBitmap;
    private Bitmap smileBitmap;
    private final Paint candyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private RectF screenArea; // 存储当前动画区域

    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 1.5f;
    private static final float MOVE_DISTANCE_FACTOR = 1.5f;
    /**
     * Each candy's scale is picked at random from these four values by getRandomScale.
     */
    private static final float[] SCALE_LEVELS = {0.3f, 0.5f, 0.7f, 1.0f};
    private static final float BASE_X_OFFSET = 0.1f;
    private static final float MOVE_DISTANCE = -800; // 糖果移动距离
    private static final int ANIMATION_DURATION = 10000;
    private static final String TAG = "CandyView";

    // 标记是否已触发开始回调（避免重复触发监听器）
     private boolean hasTriggeredStartCallback = false;

    // 模式枚举
    public enum Mode {
        HALF_SCREEN,  // 半屏模式
        FULL_SCREEN,  // 全屏模式
        HIDDEN        // 隐藏
    }
    /**
     * Set before candies are created, because createCandyAnimator chooses the path shape from it.
     */
    private Mode currentMode = Mode.FULL_SCREEN; // 默认全屏模式


    public CandyAnimationView(Context context) {
        super(context);
        init();
    }

    public CandyAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initCandyPaint();
        initScorePaint();
        loadBitmap();
    }

    private void initCandyPaint() {
        candyPaint.setStyle(Paint.Style.FILL);
    }

    private void initScorePaint() {
        scorePaint.setColor(Color.parseColor("#FFA500"));
        scorePaint.setTextSize(80);
        scorePaint.setTextAlign(Paint.Align.LEFT);
    }

    public void startFullScreenAnimation() {
        post(() -> {
            // clearCandies keeps candies whose set is still running, so a new run adds to candies
            // still in flight.
            clearCandies();
            currentMode = Mode.FULL_SCREEN;
            screenArea = new RectF(0, 0, getWidth(), getHeight());

            int SMILE_COUNT = 9;
            int NORMAL_COUNT = 21;
            int TOTAL_COUNT = SMILE_COUNT + NORMAL_COUNT;
            
            // 创建颜色/微笑糖果的随机排列
            List<Boolean> smileDistribution = new ArrayList<>();
            for (int i = 0; i < NORMAL_COUNT; i++) smileDistribution.add(false);
            for (int i = 0; i < SMILE_COUNT; i++) smileDistribution.add(true);
            Collections.shuffle(smileDistribution);

            // 按总数依次延迟生成糖果
            for (int i = 0; i < TOTAL_COUNT; i++) {
                // Start x falls anywhere across the width and y falls 0 to 199 px below the bottom
                // edge.
                final float x = random.nextInt(getWidth());
                final float y = getHeight() + random.nextInt(200);
                
                // Spawns about 100 ms apart plus up to 199 ms of jitter; e.g. i = 5 spawns 500 to
                // 699 ms after this runs.
                final int delay = i * 100 + random.nextInt(200);
                final boolean isSmile = smileDistribution.get(i);
                
                // Position and type are fixed now, but the Candy and its animator are built when
                // the delay ends, using the view size at that time.
                postDelayed(() -> {
                    Candy candy = new Candy(this);
                    candy.isSmile = isSmile;
                    candy.setPosition(x, y);
                    candy.setScale(getRandomScale());
                    createCandyAnimator(candy, x, y).start();
                    candies.add(candy);
                }, delay);
            }
        });
    }

    /**
     * Spawns one candy the way startFullScreenAnimation does, with only the 0 to 199 ms jitter as
     * delay.
     */
    private void generateCandy(boolean isSmile) {
        final float x = random.nextInt(getWidth());
        final float y = getHeight() + random.nextInt(200);
        final int delay = random.nextInt(200);
        
        postDelayed(() -> {
            Candy candy = new Candy(this);
            candy.isSmile = isSmile;
            candy.setPosition(x, y);
            candy.setScale(getRandomScale());
            createCandyAnimator(candy, x, y).start();
            candies.add(candy);
        }, delay);
    }

    private void loadBitmap() {
        // Decoded once; their sizes set each candy's bounds, the tag placement and the end point
        // of every path.
        candyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_candy);
        smileBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_smile);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 遍历糖果列表
        for (Iterator<Candy> iterator = candies.iterator(); iterator.hasNext(); ) {
            Candy candy = iterator.next();
            // Finished candies leave the list here; AnimationCleanupListener only flags them.
            if (!candy.isVisible()) {
                iterator.remove();
                continue;
            }

            Bitmap bitmap = candy.isSmile ? smileBitmap : candyBitmap;
            float scaledWidth = bitmap.getWidth() * candy.scale;
            float scaledHeight = bitmap.getHeight() * candy.scale;
            float left = candy.x - scaledWidth / 2f;
            float top = candy.y - scaledHeight / 2f;
            float right = candy.x + scaledWidth / 2f;
            float bottom = candy.y + scaledHeight / 2f;

            // Skips drawing while the scaled bounds lie wholly outside the clip, such as before a
            // candy has risen into view.
            if (!canvas.quickReject(left, top, right, bottom, Canvas.EdgeType.BW)) {
                drawCandy(canvas, candy);
            }
        }
    }

    private void drawCandy(Canvas canvas, Candy candy) {
        canvas.save();
        // Translating to the candy's centre before scaling makes the bitmap scale about that
        // centre; drawing at minus half its size then centres it.
        canvas.translate(candy.x, candy.y);
        canvas.scale(candy.scale, candy.scale);
        // Alpha 0..1 maps to paint alpha 0..255; the paint is shared by all candies, so it is set
        // again for each one.
        candyPaint.setAlpha((int) (candy.alpha * 255));

        // 根据类型选择显示的图片
        Bitmap candyToDraw = candy.isSmile ? smileBitmap : candyBitmap;
        float adjustedLeft = -candyToDraw.getWidth() / 2f;
        float adjustedTop = -candyToDraw.getHeight() / 2f;
        canvas.drawBitmap(candyToDraw, adjustedLeft, adjustedTop, candyPaint);

        // 绘制tag图片（如果有）
        if (candy.multiplierResId != 0) {
            Bitmap multiplierBitmap = BitmapFactory.decodeResource(getResources(), candy.multiplierResId);
            // Places the tag at the top-right corner: the candy bitmap's right edge minus the
            // tag's width.
            canvas.drawBitmap(multiplierBitmap, adjustedLeft + candyBitmap.getWidth() - multiplierBitmap.getWidth(), adjustedTop, candyPaint);
        }

        canvas.restore();
    }

    // 开始糖果动画（半屏模式）
    public void startAnimation(int count, int scorePerCandy) {
        post(() -> {
            // With zero width or height, the call reposts itself until layout gives the view a
            // size, since spawn points and paths depend on it.
            if (!isViewMeasured()) {
                Log.w(TAG, "View not measured, retrying...");
                post(() -> startAnimation(count, scorePerCandy));
                return;
            }

            clearCandies();
            currentMode = Mode.HALF_SCREEN;
            // 重置触发标记，确保每个动画周期只触发一次开始回调
            hasTriggeredStartCallback = false;
            prepareNewCandies(count, scorePerCandy);
        });
    }

    // 检查视图是否已完成测量
    private boolean isViewMeasured() {
        return getWidth() > 0 && getHeight() > 0;
    }

    // 准备新动画
    private void prepareNewCandies(int count, int scorePerCandy) {
        // Candies start one bitmap height below the bottom edge, then shift by -100 to +99 px.
        final float outsideOffset = candyBitmap.getHeight();
        screenArea = new RectF(0, 0, getWidth(), getHeight());

        float initialY = getHeight() + outsideOffset;
        for (int i = 0; i < count; i++) {
            // A coin flip starts each candy just off the left edge (bitmap width plus 0 to 99 px)
            // or 0 to 99 px past the right edge.
            float x = random.nextBoolean()
                    ? -candyBitmap.getWidth() - random.nextInt(100)
                    : getWidth() + random.nextInt(100);
            float y = initialY + random.nextInt(200) - 100;
            // Spawns 100 ms apart with up to 99 ms of jitter.
            int delay = i * 100 + random.nextInt(100);

            postDelayed(() -> addCandyWithAnimation(scorePerCandy, x, y), delay);
        }
    }

    private void addCandyWithAnimation(int scorePerCandy, float startX, float startY) {
        final Candy candy = new Candy(this);
        candy.setPosition(startX, startY);
        // The same score also picks the tag image in setMultiplier.
        candy.setScore(scorePerCandy);
        candy.setMultiplier(scorePerCandy);

        candy.setScale(getRandomScale());
        // Must run before candy.pathAnimator is read below, because createCandyAnimator assigns
        // it.
        AnimatorSet animatorSet = createCandyAnimator(candy, startX, startY);
        animatorSet.start();
        candies.add(candy);
        // 监听糖果动画更新，只触发一次开始回调
        ObjectAnimator animator = candy.pathAnimator;
        if (animator != null) {
            animator.addUpdateListener((ValueAnimator animation) -> {
            // The flag is shared by all candies of the run, so only the first candy to rise above
            // the bottom edge triggers the callback; later ones see the flag and skip it.
            if (!hasTriggeredStartCallback && candy.y < getHeight()) {
                hasTriggeredStartCallback = true;
                if (animationStartListener != null) {
                    animationStartListener.onCandyAnimationStarted();
                }
                // 移除监听器，避免重复触发
                animator.removeAllUpdateListeners();
            }
        });
        }
    }

    private float getRandomScale() {
        return SCALE_LEVELS[random.nextInt(SCALE_LEVELS.length)];
    }

    private AnimatorSet createCandyAnimator(Candy candy, float startX, float startY) {
        // 计算屏幕中心区域
        final float centerX = getWidth() / 2f;
        final float centerY = getHeight() / 2f;
        // Spreads end points horizontally: the end x lies within 10% of the width either side of
        // the centre.
        final float centerOffset = getWidth() * 0.2f;

        // 计算结束位置(在屏幕上方)
        final float endX = centerX + (random.nextFloat() - 0.5f) * centerOffset;
        // One bitmap height above the top, so a candy at scale 1 finishes wholly outside the view.
        final float endY = -candyBitmap.getHeight(); // 移动到屏幕上方外部

        Path path = new Path();
        path.moveTo(startX, startY);

        // Half-screen paths bend through the middle: the first control point is 30% of the way
        // from start to centre, the second near the centre, the third 70% of the way from centre
        // to end, with -50 to +49 px jitter on the first and third.
        if (currentMode == Mode.HALF_SCREEN) {
            // 路径控制点考虑屏幕中心区域
            float controlX1 = startX + (centerX - startX) * 0.3f + random.nextInt(100) - 50;
            // The cubic ends at the third control point; the lineTo below carries the candy on to
            // the end point.
            float controlY1 = startY + (centerY - startY) * 0.3f + random.nextInt(100) - 50;

            float controlX2 = centerX + (random.nextFloat() - 0.5f) * centerOffset;
            float controlY2 = centerY + (random.nextFloat() - 0.5f) * getHeight() * 0.2f;

            float controlX3 = centerX + (endX - centerX) * 0.7f + random.nextInt(100) - 50;
            float controlY3 = centerY + (endY - centerY) * 0.7f + random.nextInt(100) - 50;

            path.cubicTo(
                    controlX1, controlY1,
                    controlX2, controlY2,
                    controlX3, controlY3
            );
        } else {
            // 全屏模式下路径控制点
            float controlX1 = startX + (random.nextFloat() - 0.5f) * getWidth() * 0.5f;
            float controlY1 = startY + (random.nextFloat() - 0.5f) * getHeight() * 0.5f;

            if (candy.isSmile) {
                // Smile candies get an extra -25 to +24 px of jitter on the first control point.
                controlX1 += (random.nextInt(50) - 25);
                controlY1 += (random.nextInt(50) - 25);
            }

            float controlX2 = endX + (random.nextFloat() - 0.5f) * getWidth() * 0.2f;
            float controlY2 = endY + (random.nextFloat() - 0.5f) * getHeight() * 0.2f;

            path.cubicTo(controlX1, controlY1, controlX2, controlY2, endX, endY);
        }

        // 连线到结束位置
        path.lineTo(endX, endY);

        // 保存路径动画，供外部监听糖果位置
        ObjectAnimator pathAnimator = ObjectAnimator.ofFloat(candy, "x", "y", path);
        candy.pathAnimator = pathAnimator;
        // Keyframes are spread evenly over the duration: scale dips to 0.6 at a quarter, 1 at
        // half, 0.8 at three quarters, and 1 at the end; alpha stays at 1 for two thirds, then
        // fades to 0.
        PropertyValuesHolder scaleHolder = PropertyValuesHolder.ofFloat("scale", 1f, 0.6f, 1f, 0.8f, 1f);
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 1f, 1f, 0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                pathAnimator,
                ObjectAnimator.ofPropertyValuesHolder(candy, alphaHolder),
                ObjectAnimator.ofPropertyValuesHolder(candy, scaleHolder)
        );

        // Setting the duration and interpolator on the set applies them to all three animators,
        // giving 5000 to 6999 ms per candy.
        animatorSet.setDuration(random.nextInt(2000) + 5000);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // Marks the candy invisible when the set ends or is cancelled, so the next onDraw removes
        // it.
        animatorSet.addListener(new AnimationCleanupListener(candy));
        // Lets clearCandies tell whether this candy is still running.
        candy.currentAnimator = animatorSet;
        return animatorSet;
    }


    // 清理已结束动画的糖果（正在运行的保留）
    public void clearCandies() {
        for (Iterator<Candy> iterator = candies.iterator(); iterator.hasNext(); ) {
            Candy candy = iterator.next();
            // Running candies are kept, so a new start overlaps candies still in flight rather
            // than cutting them off.
            if (candy.currentAnimator != null && candy.currentAnimator.isRunning()) {
                continue;
            }
            candy.cancelAnimations();
            iterator.remove();
        }
        // postInvalidate can be called from any thread, unlike invalidate.
        postInvalidate();
    }

    // 糖果类
    public static class Candy {
        float x, y;
        float scale = 1f;
        float alpha = 1f;
        boolean isVisible = true;
        int score = 1;
        // 存储tag图片的资源ID
        int multiplierResId;
        // 是否为笑脸糖果
        boolean isSmile;
        // 路径动画实例，用于监听糖果位置
        public ObjectAnimator pathAnimator;

        /**
         * A weak reference does not keep the view reachable; once it is collected, the setters
         * skip the invalidate.
         */
        private final WeakReference<CandyAnimationView> viewRef;
        /**
         * Reset to null by the cleanup listener when the set ends or is cancelled.
         */
        private AnimatorSet currentAnimator;

        Candy(CandyAnimationView view) {
            viewRef = new WeakReference<>(view);
        }

        void setPosition(float x, float y) {
            this.x = x;
            this.y = y;
            invalidateView();
        }

        void setScore(int score) {
            this.score = score;
            invalidateView();
        }

        public void setScale(float scale) {
            this.scale = scale;
            invalidateView();
        }

        public void setAlpha(float alpha) {
            this.alpha = alpha;
            invalidateView();
        }

        /**
         * setX, setY, setScale and setAlpha are resolved by name, as public methods of a public
         * class, by the animators; renaming them or narrowing their access stops the animation.
         */
        public void setX(float x) {
            this.x = x;
            invalidateView();
        }

        public void setY(float y) {
            this.y = y;
            invalidateView();
        }

        void cancelAnimations() {
            if (currentAnimator != null) {
                currentAnimator.cancel();
            }
        }

        private void invalidateView() {
            if (viewRef.get() != null) {
                viewRef.get().postInvalidate();
            }
        }

        public boolean isVisible() {
            return isVisible;
        }


        public void setVisible(boolean visible) {
            this.isVisible = visible;
        }


        // 根据分数设置对应的tag图片
        void setMultiplier(int score) {
            // Scores other than 1, 3 and 5 fall back to the x1 tag.
            switch (score) {
                case 1:
                    multiplierResId = R.drawable.icon_candy_x1;
                    break;
                case 3:
                    multiplierResId = R.drawable.icon_candy_x3;
                    break;
                case 5:
                    multiplierResId = R.drawable.icon_candy_x5;
                    break;
                default:
                    multiplierResId = R.drawable.icon_candy_x1;
                    break;
            }
        }
    }

    private class AnimationCleanupListener extends AnimatorListenerAdapter {
        private final Candy candy;

        AnimationCleanupListener(Candy candy) {
            this.candy = candy;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // End and cancel do the same, so a cancelled candy is also dropped at the next draw.
            candy.setVisible(false);
            candy.currentAnimator = null;
            postInvalidate();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            candy.setVisible(false);
            candy.currentAnimator = null;
            postInvalidate();
        }
    }


    // 从窗口分离时清理糖果动画
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling first makes the cleanup listener null each currentAnimator, so clearCandies
        // then removes every candy instead of keeping the running ones.
        for (Candy candy : candies) {
            candy.cancelAnimations();
        }
        clearCandies();
    }
}
