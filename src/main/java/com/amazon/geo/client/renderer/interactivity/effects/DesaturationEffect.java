package com.amazon.geo.client.renderer.interactivity.effects;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.renderer.MapRendererQueue;

/**
 * Fragment effect whose native peer is built from brightness, desaturation and transition values,
 * each clamped to zero or above.
 */
public class DesaturationEffect extends FragmentEffect {
  /**
   * Construct a desaturation effect with default values.
   * 
   * @param renderer The MapRendererQueue.
   */
  @ThreadRestricted("Renderer")
  public DesaturationEffect(MapRendererQueue renderer) {
    this(renderer, 1.1, 0.7, 0.5);
  }

  /**
   * Construct a desaturation effect.
   * 
   * @param renderer The MapRendererQueue.
   * @param brightness Brightness of the map, clamped to be non-negative.
   * @param desaturation Desaturation of the map colors, clamped to be non-negative.
   * @param transition Transition value, clamped to be non-negative.
   */
  @ThreadRestricted("Renderer")
  public DesaturationEffect(MapRendererQueue renderer, double brightness, double desaturation, double transition) {
    super(renderer);
    setBrightness(brightness);
    setDesaturation(desaturation);
    setTransition(transition);
  }

  /**
   * These setters change only the Java fields. build reads them once, when the peer is first
   * created on activation, so later changes do not reach an existing peer.
   */
  public void setBrightness(double blend){
    // Negative input becomes 0, e.g. -0.3 is stored as 0.
    brightness = Math.max(0, blend);
  }

  public void setDesaturation(double blend){
    desaturation = Math.max(0, blend);
  }
  
  public void setTransition(double transition) {
    this.transition = Math.max(0, transition);
  }

  /**
   * @see com.amazon.geo.client.renderer.interactivity.effects.FragmentEffect#build()
   */
  @Override
  protected long build() {
    return this.buildNative(brightness, desaturation, transition);
  }

  /**
   * Build native effect peer.
   */
  @ThreadRestricted("Renderer")
  private native long buildNative(double brightness, double desaturation, double transition);
  private double brightness;
  private double desaturation;
  private double transition;

}
