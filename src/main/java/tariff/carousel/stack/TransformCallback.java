package tariff.carousel.stack;

/** Listener attached to {@link ScaleTransformer}. */
public interface TransformCallback {
}
