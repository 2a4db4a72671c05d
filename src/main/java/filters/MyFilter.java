/*
 * Keeps only rows whose row key encodes a point inside a longitude/latitude box given as a
 * semicolon-separated string. check decodes the bounds and the position, filterKeyValue clears the
 * drop flag on a hit, filterRow reports the flag once the row is seen, and reset re-arms it for
 * the next row.
 */
package filters;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.hbase.KeyValue;
import org.apache.hadoop.hbase.filter.FilterBase;
import org.apache.hadoop.hbase.util.Bytes;

public class MyFilter extends FilterBase {

	public MyFilter(){}

	private byte[] value = null;

	private boolean filterRow = true;
	
	public MyFilter(byte[] value) {
		this.value = value;
	}
	
	private boolean check(KeyValue v){

		// value holds "longitudeMin;latitudeMin;longitudeMax;latitudeMax"
		String[] para = Bytes.toString(value).split(";");
		// The bounds string is parsed again for every cell; "116;39;117;40" gives longitude 116 to
		// 117 and latitude 39 to 40, and fewer than four parts throws.
		double longitudeMin = Double.valueOf(para[0]);
		double latitudeMin = Double.valueOf(para[1]);
		double longitudeMax = Double.valueOf(para[2]);
		double latitudeMax = Double.valueOf(para[3]);
		
		String key = Bytes.toString(v.getRow());
		double longitude = Long.valueOf(key.substring(8, 19))/1E8;
		double latitude = Long.valueOf(key.substring(19, 29))/1E8;
		
		if(longitude <= longitudeMax && longitude >= longitudeMin && latitude <= latitudeMax && latitude >= latitudeMin){
			return true;
		}
		return false;
	}

	/**
	 * A row whose key lies inside the box clears filterRow and so is kept, with all its cells; other
	 * rows stay flagged and are dropped.
	 */
	@Override
	public ReturnCode filterKeyValue(KeyValue v) {
		if (check(v)) {
			this.filterRow = false;
		}
		return ReturnCode.INCLUDE;
	}

	@Override
	public boolean filterRow() {
		return filterRow;
	}

	@Override
	public void reset() {
		this.filterRow = true;
	}

	@Override
	public void write(DataOutput dataOutput) throws IOException {
		// The bounds string in value is the only state sent, so the box crosses serialization
		// unchanged.
		Bytes.writeByteArray(dataOutput, this.value);
	}

	@Override
	public void readFields(DataInput dataInput) throws IOException {
		this.value = Bytes.readByteArray(dataInput);
	}

}
