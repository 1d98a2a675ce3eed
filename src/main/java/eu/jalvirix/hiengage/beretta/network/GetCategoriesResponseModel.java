/*
 * Holds a categories reply whose entries sort by their numeric id.
 */
package eu.jalvirix.hiengage.beretta.network;

import java.util.List;

public class GetCategoriesResponseModel {

    public String error;
    public Response response;
    public Boolean cached = false;

    public class Response {


        public List<CategoryResponseModel> categories;

        public class CategoryResponseModel implements Comparable<CategoryResponseModel>{
            public int id;
            public String name;

            @Override
            public int compareTo(CategoryResponseModel comparedCategory) {
                return this.id - comparedCategory.id;
            }
        }

    }
}
