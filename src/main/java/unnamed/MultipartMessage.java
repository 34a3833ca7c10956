/*
 * Splits a serialized payload into Multipart messages of at most ServiceBridge.MAX_BYTES bytes and
 * reassembles them. split tags every chunk with a shared transaction id, total size, chunk count,
 * 1-based chunk number and byte offset. A receiving instance is built from one chunk's bundle;
 * addChunk returns true once as many distinct chunk numbers as noOfChunks have arrived, after
 * which getPayload can unmarshal the filled buffer.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import in.zalridor.bi.base.ParcelableJson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class MultipartMessage {

    private int totalSize;

    private int noOfChunks;

    private byte[] buffer;

    /**
     * Distinct chunk numbers seen; a repeated chunk is copied again but not counted twice.
     */
    private Set receivedChunks;

    private static int transactionCounter = 1;

            MultipartMessage(Bundle bundle) {

        this.totalSize = bundle.getInt("totalSize");
        this.noOfChunks = bundle.getInt("noOfChunks");
        this.receivedChunks = new HashSet();
        this.buffer = new byte[totalSize];
    }

    public boolean addChunk(Bundle bundle) {

        int chunkNo = bundle.getInt("chunkNo");
        int offSet = bundle.getInt("offSet");
        byte[] byteArray = bundle.getByteArray("byteArray");

        receivedChunks.add(chunkNo);

        // Chunks can arrive in any order because each lands at its own offset.
        System.arraycopy(byteArray, 0, buffer, offSet, byteArray.length);

        return receivedChunks.size() == noOfChunks;
    }

    ParcelableJson getPayload() {
        return ParcelableJson.unmarshall(buffer);
    }

    static List split(int innerWhat, byte[] message) {

        int transactionId = transactionCounter++;
        // Rounds up: if MAX_BYTES were 1000, a 2500-byte message would give 3 chunks at offsets 0,
        // 1000 and 2000, the last holding 500 bytes; an empty message gives no chunks.
        int noOfChunks = (int) Math.ceil(message.length / (double) ServiceBridge.MAX_BYTES);
        List list = new ArrayList();

        for (int i = 0; i < noOfChunks; i++) {

            int startIndex = i * ServiceBridge.MAX_BYTES;
            int endIndex = ServiceBridge.MAX_BYTES * (i + 1) > message.length ? message.length
                    : ServiceBridge.MAX_BYTES * (i + 1);
            byte[] byteArray = Arrays.copyOfRange(message, startIndex, endIndex);

            Bundle bundle = new Bundle();
            bundle.putInt("transactionId", transactionId);
            bundle.putInt("totalSize", message.length);
            bundle.putInt("noOfChunks", noOfChunks);
            bundle.putInt("chunkNo", i + 1);
            bundle.putInt("innerWhat", innerWhat);
            bundle.putInt("offSet", startIndex);
            bundle.putByteArray("byteArray", byteArray);
            Message multipartMessage = Message.obtain();
            multipartMessage.what = MessageType.Multipart.what;
            multipartMessage.setData(bundle);
            list.add(multipartMessage);
        }

        return list;
    }
}
