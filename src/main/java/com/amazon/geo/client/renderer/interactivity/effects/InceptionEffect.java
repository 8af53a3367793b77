/*
 * Builds a native effect peer from a fixed uniform declaration plus a shader body read from a raw
 * resource. FragmentEffect.activate calls build only while no peer exists. build reads the
 * resource line by line into a StringWriter; if an IOException occurs, it logs the error and
 * passes a null body to the native builder.
 */
package com.amazon.geo.client.renderer.interactivity.effects;

import android.content.res.Resources;

import com.amazon.client.framework.acf.annotations.ThreadRestricted;
import com.amazon.geo.client.maps.common.R;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.renderer.MapRendererQueue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

/**
 * Simple example demonstrating a vertex shader effect.
 */
public class InceptionEffect extends FragmentEffect {
    private static final String TAG = MapsLog.getTag(InceptionEffect.class);

    private Resources mResources;

    /**
     * Constructs a vertex shader effect.
     * 
     * @param renderer the rendering queue for the inception effect
     * @param resources the {@link Resources} to load the raw inception effect shader from
     */
    @ThreadRestricted("Renderer")
    public InceptionEffect(final MapRendererQueue renderer, final Resources resources) {
        super(renderer);
        // Held so that build, which runs at first activation rather than at construction, can open
        // the raw shader.
        mResources = resources;
    }

    /**
     * @see com.amazon.geo.client.renderer.interactivity.effects.FragmentEffect#build()
     */
    @Override
    protected long build() {
        String vertexShaderPost = null;
        try {
            InputStream raw = mResources.openRawResource(R.raw.inception_effect);
            StringWriter sw = new StringWriter();
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(raw, "UTF-8"));
                String line;
                // readLine strips line terminators, so "\n" is added after every line; for
                // example, "a\r\nb" becomes "a\nb\n".
                while ((line = br.readLine()) != null) {
                    sw.write(line);
                    sw.write("\n");
                }
                vertexShaderPost = sw.toString();
            } finally {
                // Closing the raw stream in finally releases the resource even when reading fails;
                // the readers wrap only this stream.
                raw.close();
            }
        } catch (IOException ioe) {
            // Leaves vertexShaderPost null, and that null is still passed to buildNative.
            MapsLog.error(TAG, "Failed to load inception effect vertex shader", ioe);
        }

        // The uniform t is declared as a low-precision float and passed separately from the
        // resource body.
        return buildNative("uniform lowp float t;\n", vertexShaderPost);
    }

    /**
     * Build native effect peer.
     */
    @ThreadRestricted("Renderer")
    private native long buildNative(String uniformDeclarations, String shaderBody);
}
