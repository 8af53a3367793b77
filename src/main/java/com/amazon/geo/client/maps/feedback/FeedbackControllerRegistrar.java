package com.amazon.geo.client.maps.feedback;

import com.amazon.client.framework.acf.activity.ActivityComponent;
import com.amazon.client.framework.acf.activity.ActivityComponentInner;
import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.feedback.exception.MissingFeedbackControllerException;
import com.amazon.geo.client.maps.feedback.view.FeedbackController;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The class acts as a registrar between {@link Feedback} models and {@link FeedbackController} views. It also handles component destruction by
 * forwarding the destroy message to all the controllers registered within it.
 */
@RegisteredComponent("comp.activity.geo.FeedbackControllerRegistrar")
@ThreadRestricted("UI")
public class FeedbackControllerRegistrar extends ActivityComponentInner {

  /**
   * Keyed by the exact runtime class. A subclass of a registered feedback type does not match its
   * parent's entry.
   */
  private final Map<Class<? extends Feedback>, FeedbackController> mRegistry = new HashMap<Class<? extends Feedback>, FeedbackController>();

  /**
   * Constructs a new {@link FeedbackControllerRegistrar} object.
   * @param activityComponent the activity component that houses this registrar.
   */
  public FeedbackControllerRegistrar(final ActivityComponent activityComponent) {
    super(activityComponent.getActivityContext());
  }

  /**
   * Method used to register a {@link Feedback} model type to a {@link FeedbackController} instance.
   * @param feedbackClass the feedback model to register.
   * @param controller the controller responsible for controlling this feedback model type.
   */
  public void register(final Class<? extends Feedback> feedbackClass, final FeedbackController controller) {
    // Registering the same class again replaces the earlier controller.
    mRegistry.put(feedbackClass, controller);
  }

  /**
   * Returns the feedback controller associated with the specific {@link Feedback} object passed in.
   * @param feedback the feedback model requesting a controller.
   * @return the controller to control this feedback.
   */
  public FeedbackController getController(final Feedback feedback) {
    // Looks up feedback.getClass() exactly. An unregistered type throws instead of returning null.
    final FeedbackController result = mRegistry.get(feedback.getClass());
    if (result == null) {
      throw new MissingFeedbackControllerException(feedback.getClass());
    }
    return result;
  }

  @Override
  public void onActivityDestroy() {
    // Destroys every registered controller when the activity is destroyed. The map itself is not
    // cleared.
    final Collection<FeedbackController> controllers = mRegistry.values();
    for (final FeedbackController controller : controllers) {
      controller.destroy();
    }

  }

}
