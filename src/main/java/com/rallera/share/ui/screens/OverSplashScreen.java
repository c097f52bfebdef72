/*
 * Shows a splash screen while the main screen loads, then hands control to it. The screen
 * registers itself on the event bus when built and unregisters in cleanUp. Each draw paints a dark
 * background, two yellow rings and an SVG wordmark, and the third draw loads fonts and the next
 * screen and posts a size-carrying ScreenChangeEvent. update starts a clock on its first call and
 * calls done once more than 500 ms have passed and at least two draws have run. done switches to
 * the next screen and passes on any working photo that arrived meanwhile.
 */
package com.rallera.share.ui.screens;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Inject;
import com.rallera.share.application.OverContext;
import com.rallera.share.events.ScreenChangeEvent;
import com.rallera.share.events.WorkingPhotoEvent;
import com.rallera.share.graphics.OverBitmap;
import com.rallera.share.graphics.OverCanvas;
import com.rallera.share.graphics.OverColor;
import com.rallera.share.graphics.OverGraphicsFactory;
import com.rallera.share.graphics.OverPaint;
import com.rallera.share.subscribers.WorkingPhotoEventSubscriber;
import com.rallera.share.ui.Screen;
import com.rallera.share.ui.Size;
import com.rallera.share.ui.controls.gallery.ImageLoader;
import com.rallera.share.ui.events.OverKeyboardEvent;
import com.rallera.share.ui.events.OverTouchEvent;

import javax.inject.Named;

import static com.rallera.share.ui.ScreenUtils.getRatio;
import static com.rallera.share.ui.ScreenUtils.isPortrait;
import static com.rallera.share.ui.ScreenUtils.toScreenScale;

public class OverSplashScreen implements Screen {
  public static final String SCREEN = "splash";
  private OverBitmap logo;
  private WorkingPhotoEvent photoEvent;
  private EventBus eventBus;
  private Screen nextScreen;

  private final OverContext context;
  private ImageLoader imageLoader;
  private boolean isComplete;
  private OverPaint paint;
  /**
   * Counts draw calls, and is incremented after comparison, so the value 2 is seen on the third
   * draw.
   */
  int drawCount;
  /**
   * The value -1 marks that update has not yet run.
   */
  private long firstTimeStamp;

  @Inject
  public OverSplashScreen(OverContext context, OverGraphicsFactory graphicsFactory, @Named("main") Screen mainScreen, EventBus eventBus, ImageLoader imageLoader) {
    this.eventBus = eventBus;
    nextScreen = mainScreen;
    this.context = context;
    this.imageLoader = imageLoader;
    isComplete = false;
    paint = graphicsFactory.createPaint();
    paint.setAntiAlias(true);
    // Registration lets onWorkingPhotoReceived receive bus events, and cleanUp must undo it.
    this.eventBus.register(this);
    drawCount = 0;
    firstTimeStamp = -1;
  }

  @Override
  public void load() {
  }

  @Override
  public void cleanUp() {
    if (logo != null) {
      logo.recycle();
    }
    eventBus.unregister(this);
  }

  @Subscribe
  public void onWorkingPhotoReceived(final WorkingPhotoEvent event) {
    // Only the latest photo before completion is kept, overwriting any earlier one, and photos
    // arriving after done are ignored.
    if (!isComplete) {
      photoEvent = event;
    }
  }

  @Override
  public void update(long timeDelta) {
    if (!isComplete) {
      if (firstTimeStamp == -1) {
        firstTimeStamp = System.currentTimeMillis();
      } else if (System.currentTimeMillis() - firstTimeStamp > 500 && drawCount >= 2) {
        done();
      }
    }
  }

  @Override
  public void draw(OverCanvas canvas) {
    // Loading on a later frame lets the first frames of the splash appear before this work starts.
    if (drawCount++ == 2) {
      try {
        context.getFontManager().load();
        nextScreen.load();
        eventBus.post(new ScreenChangeEvent(new Size(canvas.getWidth(),canvas.getHeight())));
      } catch (Exception e) {
        // Any load failure is rethrown unchecked, so draw's signature stays free of checked
        // exceptions.
        throw new RuntimeException("Main Screen failed to load!", e);
      }
    }
    // The logo is loaded lazily because its size depends on the canvas.
    if (logo == null) {
      logo = imageLoader.loadSVG("images/Over-Wordmark-White_10-opacity-01.svg", toScreenScale(canvas, 0.4f), context.getDisplay().getMillimeterToPixelRatio());
    }
    canvas.drawColor(OverColor.rgb(38,38,38));
    float ratio = getRatio(canvas);
    // square perspective shift
    if (isPortrait(canvas)) {
      // For example, a ratio of 0.8 shifts the drawing by 0.1 units before scaling, upward in
      // portrait or leftward in landscape.
      canvas.translate(toScreenScale(canvas, 0), -toScreenScale(canvas, (1f - ratio) / 2));
    } else {
      canvas.translate(-toScreenScale(canvas, (1f - ratio) / 2), toScreenScale(canvas, 0));
    }

    paint.setColor(OverColor.OVER_YELLOW);
    paint.setStyle(OverPaint.Style.STROKE);
    paint.setStrokeWidth(toScreenScale(canvas, 0.045f));

    // outer ring
    float x = 0;
    float y = 0;
    float cs = (float)Math.cos(4.0);
    float sn = (float)Math.sin(4.0);

    // With x and y both 0, px and py are 0 for any angle, so each ring is centered at (0.5, 0.30).
    float px = x * cs - y * sn;
    float py = x * sn + y * cs;

    paint.setAlpha(255);
    canvas.drawCircle(toScreenScale(canvas, 0.5f + px), toScreenScale(canvas, 0.30f + py), toScreenScale(canvas, 0.225f), paint);

    // inner ring
    x = 0;
    y = 0;
    cs = (float)Math.cos(-4.0);
    sn = (float)Math.sin(-4.0);

    px = x * cs - y * sn;
    py = x * sn + y * cs;

    paint.setAlpha(255);
    // The inner ring shares the outer ring's center with a smaller radius, 0.145 against 0.225.
    canvas.drawCircle(toScreenScale(canvas, 0.5f + px), toScreenScale(canvas, 0.30f + py), toScreenScale(canvas, 0.145f), paint);

    // draw logo

    canvas.drawBitmap(logo, toScreenScale(canvas, 0.5f) - toScreenScale(canvas, 0.4f) / 2f, toScreenScale(canvas, 0.6f), paint);
  }

  @Override
  public boolean onTouchEvent(OverTouchEvent event) {
    return true;
  }

  @Override
  public boolean onKeyboardEvent(OverKeyboardEvent event) {
    return false;
  }

  public void done() {
    // The guard makes repeated calls harmless, so the screen change is posted once.
    if (!isComplete) {
      isComplete = true;
      eventBus.post(new ScreenChangeEvent(nextScreen));
      // The photo is handed over directly, and cleared so it is not delivered twice.
      if (photoEvent != null && nextScreen instanceof WorkingPhotoEventSubscriber) {
        ((WorkingPhotoEventSubscriber)nextScreen).onWorkingPhotoReceived(photoEvent);
        photoEvent = null;
      }
    }
  }

  @Override
  public void onResume() {

  }

  @Override
  public boolean handleBackButton() {
    return false;
  }
}
