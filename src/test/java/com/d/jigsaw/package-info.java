// Real bitmaps and drawing in every test: the puzzle cutter and the screenshot need them.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.d.jigsaw;

import org.robolectric.annotation.GraphicsMode;
