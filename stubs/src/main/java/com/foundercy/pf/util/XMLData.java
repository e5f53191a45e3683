// Stand-in for the maker's platform XMLData: a record of named values, one row of a query.
package com.foundercy.pf.util;

import java.util.HashMap;

public class XMLData extends HashMap {
}
