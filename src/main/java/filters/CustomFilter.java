/*
 * Keeps a scanned row only when one of its cells has a full key byte-for-byte equal to value;
 * reset re-arms the drop flag for each row, filterKeyValue clears it on a match, and filterRow
 * reports it.
 */
package filters;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.hbase.KeyValue;
import org.apache.hadoop.hbase.filter.FilterBase;
import org.apache.hadoop.hbase.util.Bytes;

public class CustomFilter  extends FilterBase{

	private byte[] value = null;

	private boolean filterRow = true;

	public CustomFilter() {
		super();
	}

	public CustomFilter(byte[] value) {
		this.value = value;
	}

	public void reset() {
		this.filterRow = true;
	}

	public ReturnCode filterKeyValue(KeyValue kv) {
		// Compares against the whole cell key from kv.getKey(), not only the row.
		if (Bytes.compareTo(value, kv.getKey()) == 0) {
			this.filterRow = false;
		}
		return ReturnCode.INCLUDE;
	}

	public boolean filterRow() {
		return filterRow;
	}

	public void write(DataOutput dataOutput) throws IOException {
		Bytes.writeByteArray(dataOutput, this.value);
	}

	public void readFields(DataInput dataInput) throws IOException {
		this.value = Bytes.readByteArray(dataInput);
	}
}
