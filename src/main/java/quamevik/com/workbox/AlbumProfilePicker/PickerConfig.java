package quamevik.com.workbox.AlbumProfilePicker;

import java.io.File;
import java.io.Serializable;

/**
 * What PickerActivity offers and what it does with the pick. Made with PickerConfigBuilder and
 * handed to the picker in its intent.
 */
public class PickerConfig implements Serializable {
    boolean multiSelect = true;
    boolean showVideos = false;
    /** Longest video offered, in milliseconds. */
    int videoMaxDuration = Integer.MAX_VALUE;
    boolean crop = false;
    boolean squareCrop = false;
    int minWidth = 0;
    int minHeight = 0;
    File outputFile;

    public static class PickerConfigBuilder {
        private PickerConfig config = new PickerConfig();

        /**
         * Starts again from the default settings: several items, photos only, no crop.
         */
        public PickerConfigBuilder withDefaults() {
            config = new PickerConfig();
            return this;
        }

        public PickerConfigBuilder setMultiSelect(boolean multiSelect) {
            config.multiSelect = multiSelect;
            return this;
        }

        /**
         * Also offers the videos no longer than setVideoMaxDuration.
         */
        public PickerConfigBuilder setShowVideos(boolean showVideos) {
            config.showVideos = showVideos;
            return this;
        }

        public PickerConfigBuilder setVideoMaxDuration(int milliseconds) {
            config.videoMaxDuration = milliseconds;
            return this;
        }

        /**
         * Crops a single picked photo into the output file.
         */
        public PickerConfigBuilder setCrop(boolean crop) {
            config.crop = crop;
            return this;
        }

        public PickerConfigBuilder setOutputFile(File outputFile) {
            config.outputFile = outputFile;
            return this;
        }

        /**
         * Square crop; otherwise the crop has the width:height of the minimum sizes.
         */
        public PickerConfigBuilder setSquareCrop(boolean squareCrop) {
            config.squareCrop = squareCrop;
            return this;
        }

        public PickerConfigBuilder setMinWidth(int minWidth) {
            config.minWidth = minWidth;
            return this;
        }

        public PickerConfigBuilder setMinHeight(int minHeight) {
            config.minHeight = minHeight;
            return this;
        }

        public PickerConfig build() {
            return config;
        }
    }
}
