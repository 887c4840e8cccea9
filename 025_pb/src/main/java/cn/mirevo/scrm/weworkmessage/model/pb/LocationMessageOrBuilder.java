package cn.mirevo.scrm.weworkmessage.model.pb;

/**
 * Read-only view that both LocationMessage and its Builder implement, so readers can take either.
 * Unset fields read as 0 or an empty ByteString. Address, title and staticMapUrl are raw bytes,
 * and callers choose the text decoding.
 */
public interface LocationMessageOrBuilder extends
        com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <pre>
     * 经度
     * </pre>
     *
     * <code>double longitude = 1;</code>
     * @return The longitude.
     */
    double getLongitude();

    /**
     * <pre>
     * 纬度
     * </pre>
     *
     * <code>double latitude = 2;</code>
     * @return The latitude.
     */
    double getLatitude();

    /**
     * <pre>
     * 详细地址
     * </pre>
     *
     * <code>bytes address = 3;</code>
     * @return The address.
     */
    com.google.protobuf.ByteString getAddress();

    /**
     * <pre>
     * 地址标题
     * </pre>
     *
     * <code>bytes title = 4;</code>
     * @return The title.
     */
    com.google.protobuf.ByteString getTitle();

    /**
     * <pre>
     * 地理位置图缩放级别(数字越大，图越大)
     * </pre>
     *
     * <code>double zoom = 5;</code>
     * @return The zoom.
     */
    double getZoom();

    /**
     * <pre>
     * 地理位置图地址
     * </pre>
     *
     * <code>bytes staticMapUrl = 6;</code>
     * @return The staticMapUrl.
     */
    com.google.protobuf.ByteString getStaticMapUrl();
}
