package com.amazon.geo.client.renderer.interactivity.effects;

import com.amazon.geo.client.renderer.MapRendererQueue;

/**
 * Fragment effect applying a coloured shadow to one layer, built natively from the stored
 * settings.
 */
public class DropShadowEffect extends FragmentEffect {
  /**
   * Construct a drop-shadow effect.
   * 
   * @param renderer The MapRendererQueue.
   * @param layerType Layer the shadow is applied to
   * @param offset Shadow offset
   * @param useTextures Whether textures are used
   * @param shadowRGB RGB Shadow Color
   */
  public DropShadowEffect(MapRendererQueue renderer, 
      int layerType, 
      float offset,
      boolean useTextures,
      float [] shadowRGB) {
    super(renderer);
    this.layerType = layerType;
    this.offset = offset;
    this.useTextures = useTextures;
    // The array is kept by reference, so caller changes made before the first activation are what
    // build reads.
    this.shadowRGB = shadowRGB;
  }
  

  /**
   * @see com.amazon.geo.client.renderer.interactivity.effects.FragmentEffect#build()
   */
  @Override
  protected long build() {
    // shadowRGB needs at least three entries; only the first three are used.
    return this.buildNative(layerType, offset, useTextures, 
        shadowRGB[0],shadowRGB[1],shadowRGB[2]);
  }

  /**
   * Build native effect peer.
   */
  private native long buildNative(int layerType, 
      float offset,
      boolean useTextures,
      float r, float g, float b);
  private int layerType;
  private float offset;
  private boolean useTextures;
  private float shadowRGB[];
}
