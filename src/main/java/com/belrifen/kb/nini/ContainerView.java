/*
 * Built only in code through this one constructor, which switches off child clipping before any
 * child is added.
 */
package com.belrifen.kb.nini;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Holds a layer that an animation moves inside it: the layer stays visible beyond the
 * container's edge.
 */
public class ContainerView extends RelativeLayout {

    public ContainerView(Context context) {
        super(context);
        setClipChildren(false);
    }
}
