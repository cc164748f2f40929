// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: a
// particle effect loaded from an asset in the particle editor's text format (of which only each
// emitter's "- Duration -" lowMin/lowMax lines are read). It draws plainly: a ring that grows
// and fades at its position over the longest emitter duration.
package com.go.gl.badlogic.gdx.graphics.g2d;

import android.content.Context;
import android.graphics.Paint;

import com.go.gl.badlogic.gdx.Disposable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ParticleEffect implements Disposable {
	private final ArrayList<ParticleEmitter> mEmitters = new ArrayList<ParticleEmitter>();
	private float mX;
	private float mY;
	private float mTime;
	private float mDuration;

	/** Reads the emitters of the effect in the asset at path. */
	public void load(Context context, String path) {
		mEmitters.clear();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(path), "UTF-8"));
			try {
				String section = "";
				ParticleEmitter emitter = null;
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					line = line.trim();
					if (line.startsWith("- ")) {
						section = line;
						if (section.equals("- Delay -")) {
							emitter = new ParticleEmitter();
							mEmitters.add(emitter);
						}
					} else if (section.equals("- Duration -") && emitter != null && line.contains(":")) {
						String key = line.substring(0, line.indexOf(':')).trim();
						float value = Float.parseFloat(line.substring(line.indexOf(':') + 1).trim());
						if (key.equals("lowMin")) {
							emitter.getDuration().mLowMin = value;
						} else if (key.equals("lowMax")) {
							emitter.getDuration().mLowMax = value;
						}
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot load particle effect " + path, e);
		}
		mDuration = 0;
		for (ParticleEmitter emitter : mEmitters) {
			mDuration = Math.max(mDuration, Math.max(emitter.getDuration().mLowMin, emitter.getDuration().mLowMax));
		}
	}

	public ArrayList<ParticleEmitter> getEmitters() {
		return mEmitters;
	}

	/** Where the effect is, with y pointing up. */
	public void setPosition(float x, float y) {
		mX = x;
		mY = y;
	}

	public void start() {
		mTime = 0;
	}

	public boolean isComplete() {
		return mTime * 1000 >= mDuration;
	}

	/** Advances the effect by delta seconds and draws it. */
	public void draw(SpriteBatch batch, float delta) {
		mTime += delta;
		float progress = mDuration <= 0 ? 1f : Math.min(1f, mTime * 1000 / mDuration);
		if (batch.mCanvas == null || progress >= 1f) {
			return;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setColor(0xFFFFFFFF);
		paint.setAlpha((int) (255 * (1 - progress) * batch.mCanvas.getAlpha() / 255));
		batch.mCanvas.getCanvas().drawCircle(mX, -mY, 20 + 100 * progress, paint);
	}

	public void dispose() {
	}
}
