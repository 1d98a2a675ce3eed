/*
 * Holds a server reply listing categories as id and name pairs that sort by id.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import java.util.List;

public class GetCategoriesResponseModel extends GenericCachedResponseModel {
    public Response response;

    public class Response {
        public List<CategoryResponseModel> categories;

        public class CategoryResponseModel implements Comparable<CategoryResponseModel> {
            public int id;
            public String name;

            /**
             * Subtracts the ids, so lower ids sort first: ids 3 and 7 give -4, placing 3 before 7.
             */
            @Override
            public int compareTo(CategoryResponseModel componentObject) {
                return this.id - componentObject.id;
            }
        }
    }
}
