/*
 * Loads a packed resource file into memory and serves its entries by name. The file starts with
 * three 4-byte integers, in order: total size including this 12-byte header, index size and entry
 * count. An index of '\r'-separated rows follows, then the entries' bytes back to back. parseIndex
 * turns the index into parallel name, offset and size arrays and indexOf searches them. getString,
 * loadImage and getBytes cut an entry out of the shared data array, and getBytes also unpacks
 * entries that start with the LZSS fingerprint.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * 资源包类
 */

public final class ResourcePack {

    // 索引名称数据
    private byte[][] entryNames;

    // 索引偏移量数据
    private int[] entryOffsets;

    // 索引大小数据
    private short[] entrySizes;

    /**
     * 索引项数目
     */
    private int entryCount;

    /**
     * 索引数据大小与包总大小（总大小包含12字节文件头）
     */
    private int indexSize;
    private int totalSize;

    /**
     * 包括所有数据
     */
    private byte[] data;

    /**
     * 文件指纹
     * byte[0-2]=0x0A 0x0B 0x0C
     * byte[3]=  33  LZSS压缩, 解压后返回
     * 46  不解压
     */
    private static byte[] MAGIC = {0x0A, 0x0B, 0x0C, '!'};
    private static byte[] MAGIC_SPECIAL = {0x0A, 0x0B, 0x0C, '.'};

    /**
     * 从资源中读取打包文件
     *
     * @param fileName
     */
    public ResourcePack(String fileName) {
        // Any exception while reading is swallowed; if it happens before parseIndex, the arrays
        // stay null.
        try {
            Object o="o";
            // The stream is looked up through the String class with Class.getResourceAsStream, so
            // a name starting with '/' is resolved from the resource root.
            InputStream fin = o.getClass().getResourceAsStream(fileName);
            if (fin != null) {
                try {
                    DataInputStream din = new DataInputStream(fin);
                    byte[] buf = new byte[4];
                    din.readFully(buf);
                    totalSize = Helper.bytesToInt(buf);

                    din.readFully(buf);
                    indexSize = Helper.bytesToInt(buf);

                    din.readFully(buf);
                    entryCount = Helper.bytesToInt(buf);

                    byte[] idx = new byte[indexSize];
                    din.readFully(idx);

                    this.parseIndex(idx);

                    // The data block is what remains after the header and the index, so totalSize
                    // must count the 12 header bytes.
                    data = new byte[totalSize - indexSize - 12];

                    din.readFully(data);
                } catch (IOException e) {
                }
            }
            fin.close();
        } catch (Exception e) {
        }
    }

    public ResourcePack() {
    }

    public final String getString(String name) {
        int offset = -1;
        if ((offset = this.indexOf(name)) == -1) {
            return null;
        }

        // The entry's bytes are turned into text by Helper.bytesToString; an unknown name gives
        // null.
        return Helper.bytesToString(data, entryOffsets[offset], entrySizes[offset]);
    }

    /**
     * 加载字节数组对应的图像
     *
     * @param imgName
     */
    public final Image loadImage(String imgName) {
        Image img = null;
        int offset = -1;
        if ((offset = this.indexOf(imgName)) == -1) {
            return img;
        }

        // Decodes the image straight from the shared array at the entry's offset; a decode error
        // is printed and gives null, as does an unknown name.
        try {
            img = Image.createImage(data, entryOffsets[offset], entrySizes[offset]);
        } catch (Exception e) {
            e.printStackTrace();
            img = null;
        }
        return img;
    }

    public final byte[] getBytes(String name) {
        final int idxOf = indexOf(name);

        // Works on a copy of the entry, so this method leaves the shared data array unchanged.
        byte[] bytes = new byte[entrySizes[idxOf]];
        System.arraycopy(data, entryOffsets[idxOf], bytes, 0, bytes.length);

        int flag = 0;
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            byte[] magic = new byte[4];

            // 读取文件指纹及类型
            bais.read(magic);

            // 检查文件数据前的指纹
            for (int idx = 2; idx >= 0; idx--)
                if (magic[idx] != MAGIC[idx])
                    flag = 1;

            {
                // flag ends as 0 only when the first three bytes match and the fourth is '!'; '.'
                // gives 2 and anything else gives 1. Only flag 0 is unpacked; otherwise the copy
                // is returned as it is, fingerprint included.
                if (flag == 0) {
                    if (magic[3] == MAGIC[3])
                        flag = 0;
                    else if (magic[3] == MAGIC_SPECIAL[3])
                        flag = 2;
                    else
                        flag = 1;
                }
            }

            if (flag == 0) {
                // The stream is already past the 4 fingerprint bytes, so only the body is
                // unpacked; if anything throws, the raw copy is returned.
                decompressLzss(bais, baos, 0);

                bytes = baos.toByteArray();
            }
        } catch (Exception e) {
        }

        return bytes;
    }

    /**
     * 解压LZSS压缩算法
     *
     * @param istream
     * @param ostream
     *
     * @return 解压长度
     */
    private static int decompressLzss(ByteArrayInputStream istream,
                                      ByteArrayOutputStream ostream, int version) {
        // 控制状态
        int state = 0;

        int code0 = 0;
        int code1 = 0;
        int code2 = 0;
        int storage = 0;
        int length = 0;

        // 字典和索引
        byte[] dict = new byte[4096 + 17];
        int dictInd = 0;
        // The ring's write position starts at 4096 - 18 = 4078 and wraps with & 0xfff; slots not
        // yet written hold 0.
        int dictPos = (4096 - 18);
        int remain = 0;

        do {
            // 拷贝字典
            if ((state == 2) && (storage <= length)) {
                // Copies one byte of a back-reference per pass; since it reads and writes the same
                // ring, a reference can overlap bytes it has just written and repeat them.
                byte ind1 = dict[(dictInd + storage) & 0xfff];

                dict[(dictPos++)] = ind1;
                ostream.write(ind1);

                dictPos &= 0xfff;
                ++remain;
                ++storage;
            } else {
                // code2 keeps the current flag byte in its low bits with 0xff00 above it; each
                // token shifts it right once, and when bit 8 turns 0 all eight flags are used and
                // a new flag byte is read.
                code2 >>>= 1;

                if ((code2 & 256) == 0) {
                    if ((code0 = istream.read()) == -1)
                        break;

                    code2 = code0 | 0xff00;
                }

                // Flag bit 1: the next input byte is a literal, written to both the ring and the
                // output.
                if ((code2 & 1) == 1) {
                    if ((code0 = istream.read()) == -1)
                        break;

                    dict[(dictPos++)] = ((byte) (code0 & 0xff));
                    dictPos &= 0xfff;
                    ostream.write(code0 & 0xff);
                    ++remain;
                    state = 1;
                } else {
                    if (((code0 = istream.read()) == -1) ||
                            ((code1 = istream.read()) == -1))
                        break;

                    state = 2;

                    // Flag bit 0: a 12-bit ring position (low 8 bits from code0, high 4 from
                    // code1's top nibble) and a count of code1's low nibble + 3; e.g. code0 =
                    // 0x10, code1 = 0x25 give position 0x210, and storage runs 0..7, copying 8
                    // bytes.
                    dictInd = (code0 | ((code1 & 0xf0) << 4));
                    length = ((code1 & 0xf) + 3 - 1);
                    storage = 0;
                }
            }
        }
        while (true);

        // Returns the number of bytes produced, or -1 if none; decoding stops at the first read
        // that returns -1, even in the middle of a token.
        if (remain == 0) {
            remain = -1;
        }
        return remain;
    }

    public final int indexOf(String name) {
        // The query's first byte is skipped, so "/a.png" matches a stored "a.png". Bytes use the
        // platform's default encoding and the first match wins; stored names have at least one
        // byte, so a query of one byte or less returns -1.
        name = name.trim();
        final byte[] baTarget = name.getBytes();
        boolean isEqual = false;
        for (int idx = 0, pos = 0; idx < entryOffsets.length; ++idx) {
            isEqual = false;

            // 比较byte数组, 跳过名称首字节
            pos = 1;
            if (baTarget.length - 1 == entryNames[idx].length) {
                isEqual = true;
                for (; pos < baTarget.length; pos++) {
                    isEqual = baTarget[pos] == entryNames[idx][pos - 1];

                    if (!isEqual)
                        break;
                }
            } else isEqual = false;

            if (isEqual) {
                return idx;
            }
        }

        return -1;
    }

    /**
     * 索引解析
     *
     * @param idx 索引数据缓存
     */
    private void parseIndex(byte[] idx) {
        entryNames = new byte[entryCount][];
        entryOffsets = new int[entryCount];
        entrySizes = new short[entryCount];

        // 拆分索引数据
        int base, entryOffset = 0, entryIndex = 0, startRow = 0;
        for (int rowIndex = 0; rowIndex < idx.length; rowIndex++) {
            // A row ends at '\r' or at the last index byte; its first 4 bytes are the size,
            // big-endian, and the rest is the name. Rows of 4 bytes or fewer make no entry.
            if ((idx[rowIndex] == '\r') || (rowIndex == idx.length - 1)) {

                // 设置索引项
                if (rowIndex - startRow - 4 > 0) {
                    // 索引大小
                    base = startRow;
                    // Only the low two bytes survive the short cast, so sizes are read as signed
                    // 16-bit values.
                    entrySizes[entryIndex] = (short) ((idx[(base++)] << 24) |
                            (idx[(base++)] << 16) | (idx[(base++)] << 8) | (idx[(base++)] & 0xff));

                    // 索引偏移
                    entryOffsets[entryIndex] = entryOffset;
                    // Offsets are a running sum of sizes, so entries sit in the data block in
                    // index order, starting at 0.
                    entryOffset += entrySizes[entryIndex];

                    // 索引名称
                    int size = rowIndex - startRow - 4;
                    entryNames[entryIndex] = new byte[size];
                    for (int ndx = base, j = 0; j < size; j++, ndx++) {
                        entryNames[entryIndex][j] = idx[ndx];
                    }

                    // 下一行
                    ++entryIndex;
                    // The next row starts after the '\r'.
                    startRow = rowIndex + 1;
                }

            }
        }
    }


}
