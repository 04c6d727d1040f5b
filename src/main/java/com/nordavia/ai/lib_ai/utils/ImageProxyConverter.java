/*
 * Turns CameraX YUV_420_888 frames into tightly packed NV21 or NV12 byte arrays, optionally
 * rotates them by 90, 180 or 270 degrees, and turns such arrays into Bitmaps through an in-memory
 * JPEG. toNv21 and toNv12 both copy the luma plane row by row with copyYPlane. They then let
 * processUVPlanes choose between a per-pixel gather, a semi-planar bulk copy and a planar
 * interleave for the chroma bytes. Finally they hand the packed array to the matching rotate path.
 * The luma copy and the per-pixel chroma gather write zero for bytes the source buffers cannot
 * supply. The class holds no state apart from its log tag.
 */
package com.nordavia.ai.lib_ai.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;
import android.util.Log;

import androidx.camera.core.ImageProxy;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class ImageProxyConverter {
    private static final String TAG = "ImageProxyConverter";

    /**
     * 将ImageProxy转换为NV21格式
     * NV21: Y plane + VU交错（V在前，U在后）
     */
    public static byte[] toNv21(ImageProxy image,int rotation) {
        // 检查图像格式
        if (image.getFormat() != ImageFormat.YUV_420_888) {
            // Only YUV_420_888 frames are accepted, and any other format throws
            // IllegalArgumentException to the caller. This method never closes the frame, on this
            // path or any other.
            throw new IllegalArgumentException("Invalid image format");
        }
        ImageProxy.PlaneProxy[] planes = image.getPlanes();
        int width = image.getWidth();
        int height = image.getHeight();
        int ySize = width * height;
        // The array holds full-resolution luma plus quarter-resolution chroma pairs: a 640x480
        // frame gives 307200 Y bytes and 153600 interleaved chroma bytes, 460800 in total. Chroma
        // sizes use width / 2 and height / 2, so dimensions are taken as even.
        byte[] nv21 = new byte[ySize * 3 / 2];

        // 复制Y平面
        ByteBuffer yBuffer = planes[0].getBuffer();
        // The buffer may have been read before, so its position is reset to zero; copyYPlane reads
        // relative to that position.
        yBuffer.rewind();
        copyYPlane(yBuffer, planes[0].getRowStride(), nv21, width, height);

        // 处理UV平面 - 使用安全的方法
        processUVPlanes(planes, nv21, width, height, ySize, false);

        if (rotation != 0) {
            // For 90 and 270 the returned array is laid out with width and height swapped, so
            // callers must decode it with the swapped size. The angle is not normalized on this
            // path, so anything but 90, 180 or 270 yields an unrotated copy.
            return rotationNV21Data(nv21, rotation, width, height);
        }
        return nv21;
    }

    /**
     * 将ImageProxy转换为NV12格式
     * NV12: Y plane + UV交错（U在前，V在后）
     */
    public static byte[] toNv12(ImageProxy image,int rotation) {
        // No format check is made here; any failure while reading planes lands in the catch below
        // and returns null.
        ImageProxy.PlaneProxy[] planes = image.getPlanes();
        int width = image.getWidth();
        int height = image.getHeight();
        int ySize = width * height;
        byte[] nv12 = new byte[ySize * 3 / 2];

        // 复制Y平面
        try {

            ByteBuffer yBuffer = planes[0].getBuffer();
            yBuffer.rewind();
            copyYPlane(yBuffer, planes[0].getRowStride(), nv12, width, height);

            processUVPlanes(planes, nv12, width, height, ySize, true);
            // 转换完成后关闭原始帧以释放资源
            image.close();
            if (rotation != 0) {
                // The angle is not normalized here; rotateNv12 is the entry point that first wraps
                // negative or large angles into 0 to 359.
                return rotationNV12Data(nv12, rotation, width, height);
            }
            return nv12;
        } catch (Exception e) {
            Log.e(TAG, "NV12转换错误: " + e.getMessage(), e);
            // Closing on the failure path as well means the frame is not left held when conversion
            // throws.
            image.close();
            // 转换失败的帧不交给录制（addVideoFrame 丢弃 null）
            return null;
        }
    }

    /**
     * 安全地处理UV平面，避免buffer溢出
     */
    private static void processUVPlanes(ImageProxy.PlaneProxy[] planes,
                                        byte[] destArray,
                                        int width, int height,
                                        int ySize, boolean isNv12) {
        // planes[1] and planes[2] are the U and V planes of YUV_420_888. Each chroma sample covers
        // a 2x2 block of luma, so there are (width / 2) * (height / 2) samples of each.
        ByteBuffer uPlane = planes[1].getBuffer();
        ByteBuffer vPlane = planes[2].getBuffer();
        int uvWidth = width / 2;
        int uvHeight = height / 2;
        int chromaSize = uvWidth * uvHeight;

        // 重置buffer位置
        uPlane.rewind();
        vPlane.rewind();

        int planePixelStride = planes[1].getPixelStride();
        int planeRowStride = planes[1].getRowStride();

        // When chroma rows carry padding beyond their samples, a bulk copy would pull padding
        // bytes into the output, so each sample is fetched by index instead. Example: width 640
        // with pixel stride 2 expects a row stride of 640, and a row stride of 704 takes this
        // path.
        if (planeRowStride != uvWidth * planePixelStride) {
            int vRowStride = planes[2].getRowStride();
            int vPixelStride = planes[2].getPixelStride();
            int pos = ySize;
            for (int row = 0; row < uvHeight; row++) {
                for (int col = 0; col < uvWidth; col++) {
                    int uIdx = row * planeRowStride + col * planePixelStride;
                    int vIdx = row * vRowStride + col * vPixelStride;
                    // Absolute get does not move the buffer position. Indices at or past the limit
                    // yield 0 instead of throwing, which covers a plane whose last row is shorter
                    // than the stride.
                    byte u = uIdx < uPlane.limit() ? uPlane.get(uIdx) : 0;
                    byte v = vIdx < vPlane.limit() ? vPlane.get(vIdx) : 0;
                    // isNv12 picks the order within each pair, U then V for NV12 and V then U for
                    // NV21. pos starts at ySize so the pairs follow the luma block.
                    destArray[pos++] = isNv12 ? u : v;
                    destArray[pos++] = isNv12 ? v : u;
                }
            }
            return;
        }
        // Without row padding, pixel stride 2 means U and V bytes alternate in one buffer; any
        // other stride is handled as separate packed U and V planes.
        if (planePixelStride == 2 ) {
            processSemiPlanarUV(planes, destArray, ySize, chromaSize,isNv12);
        } else {
            processPlanarUV(planes, destArray, ySize, uvWidth, uvHeight,isNv12);
        }

    }
    /**
     * 处理半平面格式（U/V已交错）
     */
    private static void processSemiPlanarUV(ImageProxy.PlaneProxy[] planes,
                                            byte[] destArray,
                                            int offset,
                                            int chromaSize,
                                            boolean isNv12) {
        ByteBuffer uvPlane = planes[1].getBuffer();
        uvPlane.rewind();

        // 安全地复制UV数据
        int bytesToCopy = Math.min(chromaSize * 2, uvPlane.remaining());
        // The array is sized for the full chroma block even when fewer bytes are available, so any
        // unread tail stays zero. Example: chromaSize 4 needs 8 bytes; if only 7 remain,
        // bytesToCopy is 7 and the last byte stays zero.
        byte[] uvBytes = new byte[chromaSize * 2];

        // Plane 1's buffer is read as alternating U and V bytes, so copying it unchanged already
        // yields NV12 order.
        uvPlane.get(uvBytes, 0, bytesToCopy);

        if (isNv12) {
            System.arraycopy(uvBytes, 0, destArray, offset, bytesToCopy);
        } else {
            // For NV21 each pair is flipped. With an odd byte count such as 7, swapUVOrder skips
            // the lone final byte, so the last destination pair keeps its zeros.
            swapUVOrder(uvBytes, destArray, offset, bytesToCopy);
        }
    }


    /**
     * Interleaves two tightly packed planes into pairs. The V plane must hold at least bytesRead
     * bytes, otherwise the relative get throws BufferUnderflowException, which toNv12 catches and
     * toNv21 passes on.
     */
    private static void processPlanarUV(ImageProxy.PlaneProxy[] planes,
                                        byte[] destArray,
                                        int offset,
                                        int uWidth, int uHeight,
                                        boolean isNv12) {
        ByteBuffer uPlane = planes[1].getBuffer();
        ByteBuffer vPlane = planes[2].getBuffer();

        uPlane.rewind();
        vPlane.rewind();

        // 安全地复制U和V数据（长度以U平面为准）
        int bytesRead = Math.min(uPlane.remaining(), uWidth * uHeight);

        // Both arrays are sized from the U count, so any extra bytes in the V plane are ignored.
        byte[] uBuffer = new byte[bytesRead];
        byte[] vBuffer = new byte[bytesRead];

        uPlane.get(uBuffer, 0, bytesRead);
        vPlane.get(vBuffer, 0, bytesRead);

        // 交错写入UV数据
        for (int i = 0; i < bytesRead; i++) {
            // Each sample writes two bytes, so 4 samples fill 8 bytes from offset. A U plane
            // shorter than uWidth * uHeight leaves the tail of destArray at zero.
            if (isNv12) {
                destArray[offset++] = uBuffer[i]; destArray[offset++] = vBuffer[i];// UV顺序
            } else {
                destArray[offset++] = vBuffer[i]; destArray[offset++] = uBuffer[i];// VU顺序
            }
        }
    }

    /**
     * 交换UV顺序
     */
    private static void swapUVOrder(byte[] uv, byte[] output, int offset, int length) {
        // Walks the pairs by even index and writes each pair reversed into output at the same
        // offsets; the uv array itself is not modified.
        for (int i = 0; i < length; i += 2) {
            if (i + 1 < length) {
                output[offset + i] = uv[i + 1];     // V
                output[offset + i + 1] = uv[i];     // U
            }
        }
    }

    /**
     * 安全地复制ByteBuffer
     */
    private static void safeBufferCopy(ByteBuffer src, byte[] dest, int destOffset, int length) {
        // Reads at most what the buffer still holds from its current position, and that position
        // advances by the number of bytes read.
        int bytesToRead = Math.min(length, src.remaining());

        if (bytesToRead > 0) {
            src.get(dest, destOffset, bytesToRead);
        }

        // 如果数据不足，填充剩余部分
        if (bytesToRead < length) {
            int remaining = length - bytesToRead;
            for (int i = 0; i < remaining; i++) {
                dest[destOffset + bytesToRead + i] = 0;
            }
        }
    }

    private static void copyYPlane(ByteBuffer src, int rowStride, byte[] dest, int width, int height) {
        // Rows without padding form one contiguous block, so a single copy of width * height bytes
        // is enough.
        if (rowStride == width) {
            safeBufferCopy(src, dest, 0, width * height);
            return;
        }
        for (int row = 0; row < height; row++) {
            // Source rows are rowStride bytes apart and destination rows width bytes apart, which
            // strips the padding. Example: width 640 and rowStride 704 read row 2 from 1408 and
            // write it at 1280. Capping at limit keeps position() from throwing on a short buffer,
            // and that row is then zero-filled.
            src.position(Math.min(row * rowStride, src.limit()));
            safeBufferCopy(src, dest, row * width, width);
        }
    }

    // ========== NV21/NV12转Bitmap方法 ==========

    /**
     * 将NV21格式的byte数组转换为Bitmap
     */
    public static Bitmap nv21ToBitmap(byte[] nv21, int width, int height,int jpegQuality) {
        // The data must be tightly packed NV21 of exactly this size, such as toNv21 output; after
        // a 90 or 270 rotation the swapped dimensions must be passed.
        return yuvToBitmap(nv21, width, height, ImageFormat.NV21,jpegQuality);
    }

    /**
     * 将NV12格式的byte数组转换为Bitmap
     * 注意：先将NV12转为NV21
     */
    public static Bitmap nv12ToBitmap(byte[] nv12, int width, int height,int jpegQuality) {
        // 将NV12转换为NV21（交换U、V分量）
        byte[] nv21 = nv12ToNv21(nv12, width, height);
        // The conversion makes a full extra copy of the frame, because YuvImage is given NV21
        // here.
        return yuvToBitmap(nv21, width, height, ImageFormat.NV21,jpegQuality);
    }

    /**
     * 通用的YUV转Bitmap方法
     */
    private static Bitmap yuvToBitmap(byte[] yuvData, int width, int height, int format,int jpegQuality) {
        // Any exception while building, compressing or decoding is printed and turns into a null
        // return, so callers must check for null.
        try {
            // 创建YuvImage
            YuvImage yuvImage = new YuvImage(yuvData, format, width, height, null);

            // 压缩成JPEG流
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The frame passes through lossy JPEG at jpegQuality (0 to 100), so lower values lose
            // more detail. The null strides given to YuvImage mean rows are read as tightly
            // packed.
            yuvImage.compressToJpeg(new Rect(0, 0, width, height), jpegQuality, out);

            // 从JPEG流创建Bitmap
            byte[] jpegBytes = out.toByteArray();
            // decodeByteArray returns null when the bytes cannot be decoded, and that null passes
            // straight through as the result.
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length);

            out.close();
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 将NV12格式转换为NV21格式（交换U、V分量）
     * NV12: Y...Y UVUVUV... (U在前，V在后)
     * NV21: Y...Y VUVUVU... (V在前，U在后)
     */
    public static byte[] nv12ToNv21(byte[] nv12, int width, int height) {
        int ySize = width * height;
        // The output has the input's length, so the array length, not width and height, sets how
        // many chroma bytes are swapped; only the Y copy uses ySize.
        byte[] nv21 = new byte[nv12.length];

        // 复制Y分量
        System.arraycopy(nv12, 0, nv21, 0, ySize);

        // 交换U、V分量
        for (int i = ySize; i < nv12.length; i += 2) {
            // With an odd chroma byte count the last byte has no partner and stays zero in the
            // output.
            if (i + 1 < nv12.length) {
                nv21[i] = nv12[i + 1];      // V
                nv21[i + 1] = nv12[i];    // U
            }
        }

        return nv21;
    }

    /**
     * 打印图像格式信息（调试用）
     */
    public static String getFormatInfo(ImageProxy image) {
        // The remaining value reflects each buffer's current position, so it can differ after a
        // conversion has read the planes.
        ImageProxy.PlaneProxy[] planes = image.getPlanes();
        StringBuilder sb = new StringBuilder();
        sb.append("Image格式: ").append(image.getFormat()).append("\n");
        sb.append("尺寸: ").append(image.getWidth()).append("x").append(image.getHeight()).append("\n");

        for (int i = 0; i < planes.length; i++) {
            sb.append("Plane ").append(i)
                    .append(": rowStride=").append(planes[i].getRowStride())
                    .append(", pixelStride=").append(planes[i].getPixelStride())
                    .append(", remaining=").append(planes[i].getBuffer().remaining())
                    .append("\n");
        }

        return sb.toString();
    }
    /**
     * 旋转Bitmap
     */
    public static Bitmap rotateBitmap(Bitmap source, float degrees) {
        if (source == null) return null;

        Matrix matrix = new Matrix();
        // Positive degrees rotate clockwise on screen. createBitmap sizes the result to the
        // rotated bounds, so 90 or 270 swap width and height.
        matrix.postRotate(degrees);

        return Bitmap.createBitmap(source, 0, 0,
                source.getWidth(), source.getHeight(),
                matrix, true);
    }

    private static byte[] rotationNV21Data(byte[] data, int rotation, int width, int height) {
        // A null array or zero rotation returns the same array without copying.
        if (data == null || rotation == 0) return data;
        return rotateNV21(data, width, height, rotation);
    }



    private static byte[] rotationNV12Data(byte[] data, int rotation, int width, int height) {
        if (data == null || rotation == 0) return data;
        return rotateNV12(data, width, height, rotation);
    }

    /**
     * 旋转NV12数据
     */
    public static byte[] rotateNv12(byte[] nv12, int width, int height, int rotation) {
        // 确保rotation落在0到359之间
        rotation = (rotation % 360 + 360) % 360;
        // Wrapping makes negative and large angles usable: -90 gives (-90 + 360) % 360 = 270, and
        // 450 gives (90 + 360) % 360 = 90. Any wrapped angle other than 0, 90, 180 or 270 yields
        // an unrotated copy.
        return rotationNV12Data(nv12, rotation, width, height);
    }
    /**
     * 旋转NV21格式数据
     * NV21: Y平面 + VU交错（V在前，U在后）
     */
    private static byte[] rotateNV21(byte[] nv21, int width, int height, int rotation) {
        // 计算旋转后的尺寸
        int newWidth = width;
        int newHeight = height;

        // A quarter turn swaps the frame's dimensions and 180 keeps them; the total length stays
        // width * height * 3 / 2 either way.
        if (rotation == 90 || rotation == 270) {
            newWidth = height;
            newHeight = width;
        }

        // 预分配旋转后的数组
        int dataSize = newWidth * newHeight * 3 / 2;
        byte[] rotated = new byte[dataSize];

        // 检查原始数据是否完整
        int originalDataSize = width * height * 3 / 2;
        // A longer input is only logged and then rotated from its first width * height * 3 / 2
        // bytes. A shorter one is returned unrotated, still in its original dimensions.
        if (nv21.length != originalDataSize) {
            Log.w(TAG, String.format("NV21数据长度不匹配: 期望=%d, 实际=%d",
                    originalDataSize, nv21.length));
            // 如果数据不完整，返回原始数据
            if (nv21.length < originalDataSize) {
                return nv21;
            }
        }

        // 根据旋转角度进行旋转
        try {
            switch (rotation) {
                case 90:
                    rotateNV2190Safe(nv21, rotated, width, height);
                    break;
                case 180:
                    rotateNV21180Safe(nv21, rotated, width, height);
                    break;
                case 270:
                    rotateNV21270Safe(nv21, rotated, width, height);
                    break;
                default:
                    // 避免数组越界，使用实际数据长度
                    System.arraycopy(nv21, 0, rotated, 0, Math.min(nv21.length, rotated.length));
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "NV21旋转错误: " + e.getMessage());
            return nv21; // 如果旋转出错，返回原始数据
        }

        return rotated;
    }

    /**
     * 旋转NV12格式数据
     */
    private static byte[] rotateNV12(byte[] nv12, int width, int height, int rotation) {
        // 计算旋转后的尺寸
        int newWidth = width;
        int newHeight = height;

        if (rotation == 90 || rotation == 270) {
            newWidth = height;
            newHeight = width;
        }

        // 预分配旋转后的数组
        byte[] rotated = new byte[newWidth * newHeight * 3 / 2];

        // 根据旋转角度进行旋转
        switch (rotation) {
            case 90:
                rotateNV1290Safe(nv12, rotated, width, height);
                break;
            case 180:
                rotateNV12180Safe(nv12, rotated, width, height);
                break;
            case 270:
                rotateNV12270Safe(nv12, rotated, width, height);
                break;
            default:
                // Any angle other than 90, 180 or 270 returns an unrotated copy of the input.
                System.arraycopy(nv12, 0, rotated, 0, nv12.length);
                break;
        }

        return rotated;
    }

    /**
     * NV21旋转 90度（安全版本）
     */
    private static void rotateNV2190Safe(byte[] src, byte[] dst, int width, int height) {
        int ySize = width * height;
        int dstIdx = 0;

        // Y分量旋转 - 每个元素单独检查边界
        for (int x = 0; x < width; x++) {
            // Destination row x is source column x read from the bottom row upward, which turns
            // the image clockwise. Example: for width 4 and height 2 the first output row is
            // src[4] then src[0].
            for (int y = height - 1; y >= 0; y--) {
                int srcIdx = y * width + x;
                if (srcIdx < src.length && dstIdx < dst.length) {
                    dst[dstIdx++] = src[srcIdx];
                } else {
                    // An out-of-range index still advances dstIdx, so later pixels keep their
                    // positions.
                    dstIdx++;
                }
            }
        }

        // UV分量旋转 - 每个元素单独检查边界
        int uvWidth = width / 2;
        int uvHeight = height / 2;

        for (int x = 0; x < width; x += 2) {
            for (int y = uvHeight - 1; y >= 0; y--) {
                int srcUVIdx = ySize + y * width + x;      // V
                // Each rotated chroma row is height bytes long, so source chroma column x / 2
                // becomes destination row x / 2, and source row y lands at pair uvHeight - 1 - y.
                // Example: width 4 and height 4 give ySize 16 and uvHeight 2, so x = 0, y = 1
                // reads bytes 20 and 21 and writes them to 16 and 17.
                int dstUVIdx = ySize + x / 2 * height + (uvHeight - 1 - y) * 2;

                if (srcUVIdx + 1 < src.length && dstUVIdx + 1 < dst.length) {
                    dst[dstUVIdx] = src[srcUVIdx];       // V
                    // The pair moves as a unit, so V stays ahead of U.
                    dst[dstUVIdx + 1] = src[srcUVIdx + 1]; // U
                }
            }
        }
    }

    /**
     * NV21旋转 180度（安全版本）
     */
    private static void rotateNV21180Safe(byte[] src, byte[] dst, int width, int height) {
        int ySize = width * height;

        // Y分量旋转
        for (int i = 0; i < ySize; i++) {
            // A half turn fully reverses the luma bytes: index i goes to ySize - 1 - i.
            int dstIdx = ySize - 1 - i;
            if (i < src.length && dstIdx < dst.length) {
                dst[dstIdx] = src[i];
            }
        }

        // VU分量旋转（注意：NV21中V在前，U在后，按VU对整体移动）
        for (int i = 0; i < ySize / 2; i += 2) {
            int srcVIdx = ySize + i;
            int srcUIdx = ySize + i + 1;
            int dstVIdx = ySize + ySize / 2 - 2 - i;
            int dstUIdx = ySize + ySize / 2 - 1 - i;

            if (srcVIdx < src.length && srcUIdx < src.length &&
                    dstVIdx >= ySize && dstUIdx < dst.length) {
                dst[dstVIdx] = src[srcVIdx];     // V
                dst[dstUIdx] = src[srcUIdx];     // U
            }
        }
    }

    /**
     * NV21旋转 270度（安全版本）
     */
    private static void rotateNV21270Safe(byte[] src, byte[] dst, int width, int height) {
        int ySize = width * height;
        int dstIdx = 0;

        // Y分量旋转
        for (int x = width - 1; x >= 0; x--) {
            // Destination row k is source column width - 1 - k read top to bottom, which turns the
            // image counterclockwise. Example: width 4 and height 2 give a first output row of
            // src[3] then src[7].
            for (int y = 0; y < height; y++) {
                int srcIdx = y * width + x;
                if (srcIdx < src.length && dstIdx < dst.length) {
                    dst[dstIdx++] = src[srcIdx];
                } else {
                    dstIdx++;
                }
            }
        }

        // UV分量旋转
        int uvWidth = width / 2;
        int uvHeight = height / 2;

        for (int x = width - 2; x >= 0; x -= 2) {
            for (int y = 0; y < uvHeight; y++) {
                int srcUVIdx = ySize + y * width + x;      // V
                // Chroma column pairs are walked from the right, so x = width - 2 becomes
                // destination chroma row 0, and source row y lands at pair y.
                int dstUVIdx = ySize + (width - 2 - x) / 2 * height + y * 2;

                if (srcUVIdx + 1 < src.length && dstUVIdx + 1 < dst.length) {
                    dst[dstUVIdx] = src[srcUVIdx];       // V
                    dst[dstUVIdx + 1] = src[srcUVIdx + 1]; // U
                }
            }
        }
    }

    /**
     * NV12旋转 90度（安全版本）
     */
    private static void rotateNV1290Safe(byte[] src, byte[] dst, int width, int height) {
        int ySize = width * height;
        int dstIdx = 0;

        // Y分量旋转
        for (int x = 0; x < width; x++) {
            // Uses the same clockwise traversal as the NV21 quarter turn; copying each pair as a
            // unit keeps U ahead of V.
            for (int y = height - 1; y >= 0; y--) {
                int srcIdx = y * width + x;
                if (srcIdx < src.length && dstIdx < dst.length) {
                    dst[dstIdx++] = src[srcIdx];
                } else {
                    dstIdx++;
                }
            }
        }

        // UV分量旋转（注意：NV12中U在前，V在后）
        int uvWidth = width / 2;
        int uvHeight = height / 2;

        for (int x = 0; x < width; x += 2) {
            for (int y = uvHeight - 1; y >= 0; y--) {
                int srcUVIdx = ySize + y * width + x;      // U
                int dstUVIdx = ySize + x / 2 * height + (uvHeight - 1 - y) * 2;

                if (srcUVIdx + 1 < src.length && dstUVIdx + 1 < dst.length) {
                    dst[dstUVIdx] = src[srcUVIdx];       // U
                    dst[dstUVIdx + 1] = src[srcUVIdx + 1]; // V
                }
            }
        }
    }

    /**
     * NV12旋转 180度（安全版本）
     */
    private static void rotateNV12180Safe(byte[] src, byte[] dst, int width, int height) {
        int ySize = width * height;

        // Y分量旋转
        for (int i = 0; i < ySize; i++) {
            // Every index here is used without a range check, so src and dst must each hold at
            // least width * height * 3 / 2 bytes, or ArrayIndexOutOfBoundsException propagates.
            dst[ySize - 1 - i] = src[i];
        }

        // UV分量旋转（注意：NV12中U在前，V在后）
        for (int i = 0; i < ySize / 2; i += 2) {
            int srcUIdx = ySize + i;             // U
            int srcVIdx = ySize + i + 1;         // V
            int dstUIdx = ySize + ySize / 2 - 2 - i; // U新位置
            int dstVIdx = ySize + ySize / 2 - 1 - i; // V新位置

            dst[dstUIdx] = src[srcUIdx];
            dst[dstVIdx] = src[srcVIdx];
        }
    }

    /**
     * NV12旋转 270度（安全版本）
     */
    private static void rotateNV12270Safe(byte[] src, byte[] dst, int width, int height) {
        int ySize = width * height;
        int dstIdx = 0;

        // Y分量旋转
        for (int x = width - 1; x >= 0; x--) {
            // Uses the same counterclockwise traversal as the NV21 270-degree turn, with U kept
            // ahead of V in each pair.
            for (int y = 0; y < height; y++) {
                int srcIdx = y * width + x;
                if (srcIdx < src.length && dstIdx < dst.length) {
                    dst[dstIdx++] = src[srcIdx];
                } else {
                    dstIdx++;
                }
            }
        }

        // UV分量旋转（注意：NV12中U在前，V在后）
        int uvWidth = width / 2;
        int uvHeight = height / 2;

        for (int x = width - 2; x >= 0; x -= 2) {
            for (int y = 0; y < uvHeight; y++) {
                int srcUVIdx = ySize + y * width + x;      // U
                int dstUVIdx = ySize + (width - 2 - x) / 2 * height + y * 2;

                if (srcUVIdx + 1 < src.length && dstUVIdx + 1 < dst.length) {
                    dst[dstUVIdx] = src[srcUVIdx];       // U
                    dst[dstUVIdx + 1] = src[srcUVIdx + 1]; // V
                }
            }
        }
    }



    /**
     * 深度分析YUV数据格式（帮助调试）
     */
    public static String getDeviceSpecificInfo(ImageProxy image) {
        ImageProxy.PlaneProxy[] planes = image.getPlanes();

        // The details go to the log under the YUV_DEBUG tag; only the manufacturer and model
        // string is returned.
        Log.d("YUV_DEBUG", "设备: " + Build.MANUFACTURER + " " + Build.MODEL);
        Log.d("YUV_DEBUG", "Android版本: " + Build.VERSION.RELEASE);

        // 分析每个plane的详细信息
        for (int i = 0; i < planes.length; i++) {
            Log.d("YUV_DEBUG", String.format("Plane[%d]: rowStride=%d, pixelStride=%d, bufferSize=%d",
                    i, planes[i].getRowStride(), planes[i].getPixelStride(),
                    planes[i].getBuffer().remaining()));
        }

        // 检查UV数据是否交错
        int uStride = planes[1].getPixelStride();
        int vStride = planes[2].getPixelStride();

        if (uStride == 2 && vStride == 2) {
            Log.d("YUV_DEBUG", "格式: 半平面格式 (Semi-Planar)");
        } else if (uStride == 1 && vStride == 1) {
            Log.d("YUV_DEBUG", "格式: 平面格式 (Planar)");
        } else {
            Log.d("YUV_DEBUG", "格式: 混合格式");
        }

        return Build.MANUFACTURER + "_" + Build.MODEL;
    }
}
