/*
 * Tests three row filters by scanning a small local HBase region and comparing the rows that come
 * back. Before each test, open builds a fresh region holding four rows, each with a name cell and
 * a note cell in family f. Each test hands a filter to scan, which sends the Scan through Writable
 * serialization, reads every row and joins each row's cell values. After each test, close releases
 * the region.
 */
package filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HRegionInfo;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.KeyValue;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.filter.Filter;
import org.apache.hadoop.hbase.regionserver.HRegion;
import org.apache.hadoop.hbase.regionserver.InternalScanner;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.hadoop.hbase.util.Writables;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs each filter in a local HRegion, its Scan passed through the Writable round trip that a
 * client and a region server make.
 */
public class FiltersTest {

	private static final byte[] F = Bytes.toBytes("f");
	/**
	 * Row key of the first row, reused to build the lookup key in the CustomFilter test.
	 */
	private static final String BEIJING = "20140101116391234503990612345";

	private HRegion region;

	@Before
	public void open() throws IOException {
		HTableDescriptor table = new HTableDescriptor("geo");
		table.addFamily(new HColumnDescriptor(F));
		// System.nanoTime gives each test its own directory, so every test starts from exactly
		// these four rows.
		region = HRegion.createHRegion(new HRegionInfo(table.getName()),
				new Path("target/hbase-" + System.nanoTime()), HBaseConfiguration.create(), table);
		put(BEIJING, "beijing");
		put("20140102121473700003123040000", "shanghai");
		put("20140103113264400002312910000", "guangzhou");
		put("20140104117000000004000000000", "corner");
	}

	@After
	public void close() throws IOException {
		HRegion.closeHRegion(region);
	}

	private void put(String row, String name) throws IOException {
		Put put = new Put(Bytes.toBytes(row));
		// name sorts before note within the family, so each row reads back as "name/note", e.g.
		// "beijing/note".
		put.add(F, Bytes.toBytes("name"), 1L, Bytes.toBytes(name));
		put.add(F, Bytes.toBytes("note"), 1L, Bytes.toBytes("note"));
		region.put(put);
	}

	/** Each row that comes back as its cells' values, joined by "/". */
	private List<String> scan(Filter filter) throws IOException {
		Scan scan = new Scan();
		scan.setFilter(filter);
		// Writing the Scan to bytes and reading it into a new Scan means a filter whose fields do
		// not survive serialization is tested in that altered state.
		scan = (Scan) Writables.getWritable(Writables.getBytes(scan), new Scan());
		InternalScanner scanner = region.getScanner(scan);
		List<String> rows = new ArrayList<String>();
		List<KeyValue> cells = new ArrayList<KeyValue>();
		boolean more;
		// next can fill cells and return false on the same call, so the do-while still handles the
		// final batch.
		do {
			more = scanner.next(cells);
			String row = "";
			for (KeyValue kv : cells) {
				row += (row.isEmpty() ? "" : "/") + Bytes.toString(kv.getValue());
			}
			if (!cells.isEmpty()) {
				rows.add(row);
			}
			// next adds to the list it is given, so it must be emptied before the next row.
			cells.clear();
		} while (more);
		scanner.close();
		return rows;
	}

	@Test
	public void geogFilterLeavesOutRowsInsideTheBoxCornerIncluded() throws IOException {
		assertEquals(Arrays.asList("shanghai/note", "guangzhou/note"),
				scan(new GeogFilter(116, 39, 117, 40)));
	}

	@Test
	public void myFilterReturnsOnlyRowsInsideTheBox() throws IOException {
		assertEquals(Arrays.asList("beijing/note", "corner/note"),
				scan(new MyFilter(Bytes.toBytes("116;39;117;40"))));
	}

	@Test
	public void customFilterReturnsOnlyTheRowHoldingTheKey() throws IOException {
		// Key of the beijing row's name cell at timestamp 1.
		byte[] key = new KeyValue(Bytes.toBytes(BEIJING), F, Bytes.toBytes("name"), 1L,
				Bytes.toBytes("beijing")).getKey();
		assertEquals(Arrays.asList("beijing/note"), scan(new CustomFilter(key)));
	}

	@Test
	public void badRowKeyOrBoxMakesTheScanThrow() throws IOException {
		// The box string has three parts, not four.
		assertThrows(IndexOutOfBoundsException.class,
				() -> scan(new MyFilter(Bytes.toBytes("116;39;117"))));
		// The added row's key is shorter than the others; the scan then throws.
		put("2014short", "short");
		assertThrows(IndexOutOfBoundsException.class, () -> scan(new GeogFilter(116, 39, 117, 40)));
	}
}
