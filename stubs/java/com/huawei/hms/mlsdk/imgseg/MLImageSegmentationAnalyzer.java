// Stand-in for Huawei ML Kit's com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer (the library
// is not served by the registry). It stands in for the on-device body model finding no body: the
// foreground is a fully transparent bitmap of the frame's size, so the caller goes on to its remote
// fallback.
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.common.MLFrame;

public class MLImageSegmentationAnalyzer {
    private final MLImageSegmentationSetting setting;

    public MLImageSegmentationAnalyzer(MLImageSegmentationSetting setting) {
        // The setting is kept but never read, unlike ML Kit, where its analyzer type picks the
        // model.
        this.setting = setting;
    }

    public Task<MLImageSegmentation> asyncAnalyseFrame(MLFrame frame) {
        Bitmap input = frame.readBitmap();
        Bitmap foreground = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        return new Task<>(new MLImageSegmentation(foreground));
    }
}
