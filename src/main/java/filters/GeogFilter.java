/*
 * Drops cells whose row key falls inside a longitude/latitude box and passes all others, reading
 * the position from fixed character ranges of the row key. The constructor sets the four bounds,
 * and they travel through write and readFields, which must use the same order.
 */
package filters;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.hbase.KeyValue;
import org.apache.hadoop.hbase.filter.FilterBase;
import org.apache.hadoop.hbase.util.Bytes;

public class GeogFilter extends FilterBase{

	public GeogFilter(){}
	private double longitudeMin;
	private double latitudeMin;
	private double longitudeMax;
	private double latitudeMax;
	
	public GeogFilter(double longitudeMin, double latitudeMin, double longitudeMax, double latitudeMax){
		super();
		this.latitudeMax = latitudeMax;
		this.latitudeMin = latitudeMin;
		this.longitudeMax = longitudeMax;
		this.longitudeMin = longitudeMin;
	}
	
	private boolean check(KeyValue v){
		// row key carries longitude (chars 8-19) and latitude (chars 19-29), scaled by 1e8
		String key = Bytes.toString(v.getRow());
		// For example, a key whose characters 8 to 18 read 11612345678 gives longitude
		// 116.12345678; a key that is too short or not numeric there throws.
		double longitude = Long.valueOf(key.substring(8, 19))/1E8;
		double latitude = Long.valueOf(key.substring(19, 29))/1E8;

		// The bounds are inclusive, so a point on the edge of the box counts as inside and its
		// cell is skipped.
		if(longitude <= longitudeMax && longitude >= longitudeMin && latitude <= latitudeMax && latitude >= latitudeMin){
			return true;
		}
		return false;
	}
	
	public ReturnCode filterKeyValue(KeyValue v){
		if(check(v)){
			return ReturnCode.SKIP;
		}
		
		return ReturnCode.INCLUDE;
	}
	
	public void write(DataOutput dataOutput) throws IOException{ 
		dataOutput.writeDouble(latitudeMax);
		dataOutput.writeDouble(latitudeMin);
		dataOutput.writeDouble(longitudeMax);
		dataOutput.writeDouble(longitudeMin);
	}
	public void readFields(DataInput dataInput) throws IOException{
		latitudeMax = dataInput.readDouble();
		latitudeMin = dataInput.readDouble();
		longitudeMax = dataInput.readDouble();
		longitudeMin = dataInput.readDouble();
	}
}
