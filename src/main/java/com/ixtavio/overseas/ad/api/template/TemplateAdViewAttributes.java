package com.ixtavio.overseas.ad.api.template;

/**
 * How the media shows a template ad: the scene it is shown in (4 is the lock screen), and whether
 * the ad takes its view off its parent when destroyed.
 */
public class TemplateAdViewAttributes {

    private final int scene;
    /**
     * Fixed at true; the Builder has no setter for it.
     */
    private final boolean autoRemoveAdViewWhenDestroy = true;

    private TemplateAdViewAttributes(int scene) {
        this.scene = scene;
    }

    public int getScene() {
        return scene;
    }

    public boolean isAutoRemoveAdViewWhenDestroy() {
        return autoRemoveAdViewWhenDestroy;
    }

    @Override
    public String toString() {
        return "TemplateAdViewAttributes{scene=" + scene
                + ", autoRemoveAdViewWhenDestroy=" + autoRemoveAdViewWhenDestroy + '}';
    }

    public static class Builder {
        private final TemplateAdViewAttributes attributes;

        public Builder(int scene) {
            // The scene is the only value a Builder takes; build returns the same instance, which
            // cannot change after construction.
            attributes = new TemplateAdViewAttributes(scene);
        }

        public TemplateAdViewAttributes build() {
            return attributes;
        }
    }
}
