package com.vivo.accessibility.hear.ui;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

public class AvatarRecordView$1 implements ValueAnimator.AnimatorUpdateListener {
    public final AvatarRecordView view;
    public AvatarRecordView$1(AvatarRecordView view){
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(@NonNull ValueAnimator animation) {
        HearTtsRadiusEvaluator.RadiusAnimValue value = (HearTtsRadiusEvaluator.RadiusAnimValue) animation.getAnimatedValue();
        float alpha = value.alpha;
        // Only the alpha byte changes: 0..1 is scaled to 0..255 and placed in bits 24-31, keeping
        // RGB. Example: 0.5 becomes 127.
        view.circlePaint.setColor((int) (alpha * 0xFF) << 24 | (view.circlePaint.getColor() & 0xFFFFFF));
        view.radius = value.radius;
    }

}
