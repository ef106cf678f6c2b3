package me.pridaria.smartcleaner.mini.core.search;

public class BinarySearch {
	
	/**
	 * Searches the specified array for the specified object using the binary search algorithm. The array must be
	 * sorted in ascending order. If the array contains multiple elements equal to the specified object, there is
	 * no guarantee which one will be found.
	 * 
	 * This method considers all entries that are equal to the search key to be equal. The comparator is responsible
	 * for imposing an ordering on all keys.
	 * @param array		An array of {@link T} objects.
	 * @param from  	The start index used to define the element range.
	 * @param to    	The end index used to define the element range.
	 * @param key       The object to search for.
	 * @param comparator The comparator uses to compare each element with key.
	 * @return If the key is found, its index is returned. Otherwise, the return value is \(-(i+1)\) where i is the index at 
	 * which key would be inserted in the sequence.
	 */
	public static <T, V> int binarySearch(T[] array, int from, int to, V key, ElementComparator<? super T, ? super V> comparator) {
		// from == to is allowed and describes an empty range.
		if(from > to) {
			throw new IllegalArgumentException();
		}
		if(from < 0 || to > array.length) {
			throw new ArrayIndexOutOfBoundsException();
		}
		
		// right is inclusive, so the half-open range [from, to) is searched as [from, to - 1]. An
		// empty range skips the loop and returns ~from.
		int left = from, 
		    right = to - 1;
		
		while (left <= right) {
			// The unsigned shift keeps the midpoint correct even when left + right overflows int.
			int mid = (left + right) >>> 1;	
			int cmp = comparator.compare(array[mid], key);
			// At loop exit, left is the insertion point and ~left equals -(left + 1). A key
			// belonging at index 3 returns -4.
			if (cmp < 0)
				left = mid + 1;
			else if (cmp > 0)
				right = mid - 1;
			else
				return mid; 
		}
		
		//the key is not found in the array
		return ~left;
	}
	
	public interface ElementComparator<T, V> {
		public int compare(T thisElem, V thatKey);
	}
}
