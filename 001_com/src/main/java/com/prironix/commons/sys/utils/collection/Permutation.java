/*
 * Builds every ordering of a list recursively: the permutations of all elements after the first
 * are built first, then the first element is inserted at each position of each one; empty input
 * yields one empty list.
 */
package com.prironix.commons.sys.utils.collection;

import java.util.ArrayList;
import java.util.List;

public class Permutation<T> {
  public List<List<T>> permuteList(List<T> input) {
    List<List<T>> output = new ArrayList<List<T>>();

    if(input.isEmpty()) {
      output.add(new ArrayList<T>());
      return output;
    }

    List<T> list = new ArrayList<T>(input);
    T head = list.get(0);
    List<T> rest = list.subList(1, list.size());
    for(List<T> permutations : permuteList(rest)) {
      List<List<T>> subLists = new ArrayList<List<T>>();

      // Size n gives n+1 slots, e.g. head a into [b] yields [a,b], [b,a].
      for(int iIndex = 0; iIndex <= permutations.size(); iIndex++) {
        List<T> subList = new ArrayList<T>();
        subList.addAll(permutations);
        subList.add(iIndex, head);
        subLists.add(subList);
      }
      output.addAll(subLists);
    }
    return output;
  }
}
