/*
 * Holds one shared PreviewDrawable and two EffectChains, all sized to the display and built once
 * by init(). playEffect() needs init() first and throws otherwise. It empties everything, builds
 * the preset chosen by id 1–9, invalidates the drawable and returns it. Presets either register
 * single shaders under spec ids in effectCache, which setEffectValue() can then retune, or fill
 * the two chains, whose shaders are not in the cache. release() drops every object and resets the
 * guard, so init() can run again.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import com.melviria.launcherstyleoppof5theme.common.glext.drawable.filter.AlphaEffect;
import com.melviria.launcherstyleoppof5theme.common.glext.drawable.BlurFilter;
import com.melviria.launcherstyleoppof5theme.common.glext.drawable.filter.BounceEffect;
import com.melviria.launcherstyleoppof5theme.common.glext.drawable.filter.DelayEffect;
import com.melviria.launcherstyleoppof5theme.common.glext.drawable.EffectChain;
import com.melviria.launcherstyleoppof5theme.common.glext.drawable.EffectShader;
import com.melviria.launcherstyleoppof5theme.common.glext.drawable.filter.FadeEffect;
import com.melviria.launcherstyleoppof5theme.common.glext.drawable.filter.FlipEffect;
import com.melviria.launcherstyleoppof5theme.common.glext.drawable.GammaEffect;
import com.melviria.launcherstyleoppof5theme.common.glext.drawable.NoiseFilterGroup;
import com.melviria.launcherstyleoppof5theme.common.glext.drawable.OpacityFilterGroup;
import com.melviria.launcherstyleoppof5theme.common.glext.drawable.filter.PulseEffect;
import com.melviria.launcherstyleoppof5theme.common.glext.drawable.filter.ResetEffect;
import com.melviria.launcherstyleoppof5theme.common.glext.drawable.RgbFilterGroup;
import com.melviria.launcherstyleoppof5theme.common.glext.drawable.filter.RotateEffect;
import com.melviria.launcherstyleoppof5theme.common.glext.drawable.filter.ScaleEffect;
import com.melviria.launcherstyleoppof5theme.common.glext.drawable.filter.ShrinkEffect;
import com.melviria.launcherstyleoppof5theme.common.glext.drawable.filter.SkewEffect;
import com.melviria.launcherstyleoppof5theme.common.glext.drawable.filter.TranslateEffect;
import com.melviria.launcherstyleoppof5theme.common.glext.drawable.filter.WaveEffect;
import com.melviria.launcherstyleoppof5theme.common.glext.drawable.filter.ZoomEffect;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class EditEffectPresets {

    /**
     * The same instance is returned by every playEffect call, so callers all see the latest
     * preset.
     */
    private static PreviewDrawable effectGroup;
    private static EffectChain fadeTrack;
    private static EffectChain sequenceTrack;
    /**
     * Keyed by the decimal string of the spec id, for example 101 becomes "101". It holds the
     * shaders that were added singly to effectGroup, at most one per id.
     */
    private static Map<String, EffectShader> effectCache;

    /**
     * A repeat init() is a no-op, so the sizes from the first call stay until release().
     */
    private static boolean initialized = false;

    public static void init(int displayWidth, int displayHeight) {
        if (!initialized) {
            initialized = true;

            effectGroup = new PreviewDrawable(displayWidth, displayHeight);
            fadeTrack = new EffectChain(displayWidth, displayHeight);
            sequenceTrack = new EffectChain(displayWidth, displayHeight);
            effectCache = new HashMap<String, EffectShader>();
        }
    }

    /**
     * Every field is null-checked, so repeat calls are harmless. Afterwards playEffect throws, and
     * setEffectValue also needs init() again, since it reads effectCache.
     */
    public static void release() {
        if (effectGroup != null) {
            effectGroup.release();
            effectGroup = null;
        }

        if (fadeTrack != null) {
            fadeTrack.release();
            fadeTrack = null;
        }

        if (sequenceTrack != null) {
            sequenceTrack.release();
            sequenceTrack = null;
        }

        if (effectCache != null) {
            effectCache.clear();
            effectCache = null;
        }

        initialized = false;
    }

    /**
     * Ids not in the switch, such as 0 or 10, leave the drawable with no effects after
     * clearTracks, and that empty drawable is returned.
     */
    public static PreviewDrawable playEffect(int specId) {
        if (!initialized)
            throw new RuntimeException("need call init() befor");

        // Each apply method clears again as well, so calling one directly gives the same result as
        // going through here.
        clearTracks();

        switch (specId) {
            case 1: applyPulse(); break;
            case 2: applyShrink(); break;
            case 3: applyFlow(); break;
            case 4: applyBounce(); break;
            case 5: applyWave(); break;
            case 6: applyReset(); break;
            case 7: applyZoom(1.2F); break;
            case 8: applyRotate(5); break;
            // 10 dp is converted to pixels, so the offset scales with screen density.
            case 9: applyScale(DensityUtils.dpToPx(10.0f)); break;
        }

        effectGroup.invalidate();

        return effectGroup;
    }

    /**
     * Emptying the cache together with the drawable means the next getOrCreate builds fresh
     * shaders and adds them to effectGroup again.
     */
    private static void clearTracks() {
        effectGroup.clearEffects();
        fadeTrack.clearEffects();
        sequenceTrack.clearEffects();
        effectCache.clear();
    }

    /**
     * Maps spec ids 101–121 to shader classes. Any id without a case, such as 103, 110 or 120,
     * gets a plain EffectShader.
     */
    private static EffectShader createEffect(int specId) {
        EffectShader shader;

        switch (specId) {
            case 101: shader = new PulseEffect(); break;
            case 102: shader = new FadeEffect(); break;
            case 104: shader = new ZoomEffect(); break;
            case 105: shader = new ScaleEffect(); break;
            case 106: shader = new SkewEffect(); break;
            case 107: shader = new GammaEffect(); break;
            case 108: shader = new BlurFilter(); break;
            case 109: shader = new ResetEffect(); break;
            case 111: shader = new RotateEffect(); break;
            case 112: shader = new BounceEffect(); break;
            case 113: shader = new OpacityFilterGroup(); break;
            case 114: shader = new TranslateEffect(); break;
            case 115: shader = new DelayEffect(); break;
            case 116: shader = new RgbFilterGroup(); break;
            case 117: shader = new ShrinkEffect(); break;
            case 118: shader = new FlipEffect(); break;
            case 119: shader = new WaveEffect(); break;
            case 121: shader = new AlphaEffect(); break;
            default: shader = new EffectShader();
        }

        return shader;
    }

    /**
     * Creates the shader if the id has none yet, then casts it by id. The cast relies on the
     * cached shader for that id being the class createEffect maps it to, as every register call in
     * the presets is. Ids without a setter case, such as 102, 109 or 116, are created or kept
     * without change. For 115 the value is truncated, so 2.7 becomes 2.
     */
    public static void setEffectValue(int specId, float value) {
        EffectShader shader = getOrCreate(specId);

        switch (specId) {
            case 101: ((PulseEffect)shader).setValue(value); break;
            case 104: ((ZoomEffect)shader).setValue(value); break;
            case 105: ((ScaleEffect)shader).setValue(value); break;
            case 106: ((SkewEffect)shader).setValue(value); break;
            case 107: ((GammaEffect)shader).setGamma(value); break;
            case 108: ((BlurFilter)shader).setValue(value); break;
            case 111: ((RotateEffect)shader).setValue(value); break;
            case 112: ((BounceEffect)shader).setValue(value); break;
            case 113: ((OpacityFilterGroup)shader).setOpacity(value); break;
            case 114: ((TranslateEffect)shader).setValue(value); break;
            case 115: ((DelayEffect)shader).setValue((int)value); break;
            case 117: ((ShrinkEffect)shader).setValue(value); break;
            case 118: ((FlipEffect)shader).setValue(value); break;
            case 119: ((WaveEffect)shader).setValue(value); break;
            case 121: ((AlphaEffect)shader).setValue(value); break;
            default:
        }

        if (effectGroup != null) {
            // Only the blur id 108 also resets the drawable's state before the redraw.
            if (specId == 108)
                effectGroup.resetState();
            effectGroup.invalidate();
        }
    }

    /**
     * The shader is added to effectGroup only when it is first created, so repeated calls for the
     * same id don't stack effects.
     */
    private static EffectShader getOrCreate(int specId) {
        String key = String.valueOf(specId);

        EffectShader shader = effectCache.get(key);
        if (shader == null) {
            shader = createEffect(specId);
            effectCache.put(key, shader);

            effectGroup.addEffect(shader);
        }

        return shader;
    }

    /**
     * Unlike getOrCreate, this doesn't check the cache. It replaces the map entry and adds the
     * shader to the group on every call. The presets clear first and use a distinct id per call.
     */
    private static void register(int specId, EffectShader shader) {
        effectCache.put(String.valueOf(specId), shader);
        effectGroup.addEffect(shader);
    }

    /**
     * Goes into fadeTrack only. Nothing is cached, so a later setEffectValue(114, …) creates a
     * separate TranslateEffect.
     */
    public static void applyScale(float value) {
        clearTracks();
        fadeTrack.addEffect(new TranslateEffect(value));
        effectGroup.addChain(fadeTrack);
    }

    /**
     * Registered shaders stay tunable. For example, setEffectValue(104, 1.1f) retunes the
     * ZoomEffect added here instead of creating a new one.
     */
    public static void applyPulse() {
        clearTracks();
        register(116, new RgbFilterGroup( 1.15F, 1.05F, 1.15F));
        register(101, new PulseEffect(0.05F));
        register(104, new ZoomEffect(1.05F));
    }

    public static void applyShrink() {
        clearTracks();
        register(117, new ShrinkEffect(0.84F));
        register(116, new RgbFilterGroup( 1.16F, 1.0F, 0.84F));
        register(101, new PulseEffect(0.05F));
        register(104, new ZoomEffect(1.05F));
    }

    /**
     * The same list object is passed to both chains. By the time sequenceTrack receives it, the
     * list holds all five shaders, including the Shrink and Wave instances already handed to
     * fadeTrack.
     */
    public static void applyFlow() {
        clearTracks();

        LinkedList<EffectShader> group = new LinkedList<EffectShader>();
        group.add(new ShrinkEffect(1.14F));
        group.add(new WaveEffect(1.5F));
        fadeTrack.addEffects(group);
        effectGroup.addChain(fadeTrack);

        group.add(new PulseEffect(0.06F));
        group.add(new ZoomEffect(1.5F));
        group.add(new BlurFilter(5.0F, 1.5F, 1.0F));

        sequenceTrack.addEffects(group);
        sequenceTrack.setAlpha(140);
        effectGroup.addChain(sequenceTrack);
    }

    public static void applyBounce() {
        clearTracks();
        register(116, new RgbFilterGroup(1.08F, 1.0F, 0.92F));
        register(101, new PulseEffect(0.06F));
        register(104, new ZoomEffect(1.14F));
    }

    /**
     * As in applyFlow, sequenceTrack receives the list after four more shaders are appended,
     * giving five entries, the first being the ShrinkEffect(1.04F) given to fadeTrack.
     */
    public static void applyWave() {
        clearTracks();

        LinkedList<EffectShader> group = new LinkedList<EffectShader>();
        group.add(new ShrinkEffect(1.04F));
        fadeTrack.addEffects(group);
        effectGroup.addChain(fadeTrack);

        group.add(new PulseEffect(0.2F));
        group.add(new RotateEffect(-30.0F));
        group.add(new ZoomEffect(1.24F));
        group.add(new ShrinkEffect(0.73F));
        sequenceTrack.addEffects(group);
        sequenceTrack.setAlpha(128);
        effectGroup.addChain(sequenceTrack);
    }

    public static void applyReset() {
        clearTracks();
        register(109, new ResetEffect());
        register(117, new ShrinkEffect(0.6F));
    }

    public static void applyZoom(float value) {
        clearTracks();
        register(105, new ScaleEffect(value));
    }

    /**
     * Registered under 124, an id createEffect has no case for. playEffect(8) passes a strength of
     * 5.
     */
    public static void applyRotate(int strength) {
        clearTracks();
        register(124, new NoiseFilterGroup(strength));
    }
}
